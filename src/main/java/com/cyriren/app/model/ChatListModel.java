/*
 * Reuses the nearby-post loading, including its location fix before the first page and its uid,
 * lat, lng and page parameters, but calls the public post list URL with its own parser and a
 * separate cache file.
 */
package com.cyriren.app.model;

import com.bralaren.framework.data.parser.IParser;
import com.bralaren.framework.net.ITaskContext;
import com.cyriren.app.entity.PostEntity;
import com.cyriren.app.parser.ChatListParser;

import java.util.ArrayList;

public class ChatListModel extends NearbyListModel {

    public ChatListModel(ITaskContext context) {
        super(context);
    }
    
    @Override
    protected String getCacheFileName() {
        return "chatline.json";
    }

    @Override
    protected IParser<ArrayList<PostEntity>> createParser() {
        return new ChatListParser();
    }

    protected String getUrl() {
        return "http://api.backend.example/v1.1/zs/post/public/list";
    }
}
