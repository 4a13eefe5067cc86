package com.cyriren.app.model;

import com.bralaren.framework.net.ITaskContext;

public class ChatListModel extends NearbyListModel {

    public ChatListModel(ITaskContext context) {
        super(context);
    }
    
    @Override
    protected String getCacheFileName() {
        return "chatline.json";
    }

    protected String getUrl() {
        return "http://api.backend.example/v1.1/zs/post/public/list";
    }
}
