/*
 * Fetches a NotifyEntity from the post count endpoint for the current user and location. It makes
 * one POST with uid, lat and lng, parsed by NotifyParser. The result is delivered through the base
 * CallbackProxy, which shows a toast when the network is unavailable.
 */
package com.cyriren.app.model;

import com.bralaren.framework.data.parser.IParser;
import com.bralaren.framework.net.ITask;
import com.bralaren.framework.net.ITaskContext;
import com.bralaren.framework.net.http.Callback;
import com.bralaren.framework.net.http.Entity;
import com.bralaren.framework.net.http.HttpFactory;
import com.bralaren.framework.net.http.HttpType;
import com.bralaren.framework.net.http.PostType;
import com.cyriren.AppLocation;
import com.cyriren.app.entity.NotifyEntity;
import com.cyriren.app.entity.UserEntity;
import com.cyriren.app.parser.NotifyParser;

import java.util.HashMap;

public class NotifyModel extends BaseModel<NotifyEntity> {

    public NotifyModel(ITaskContext context) {
        super(context);
    }

    @Override
    protected IParser<NotifyEntity> createParser() {
        return new NotifyParser();
    }
    
    public void getNotify(Callback<NotifyEntity> c){
        StringBuilder url = new StringBuilder();
        url.append("http://api.backend.example/v1.1/zs/post/count");
        
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("uid", UserEntity.get().id);
        // Coordinates are read as AppLocation holds them at call time; this method starts no
        // location fix.
        param.put("lat", AppLocation.get().getLatitude());
        param.put("lng", AppLocation.get().getLongitude());
        
        Entity<NotifyEntity> entity = new Entity<NotifyEntity>();
        entity.setContext(getContext());
        entity.setBaseUrl(url.toString());
        entity.setHttpType(HttpType.Post);
        entity.setPostData(param);
        entity.setPostType(PostType.TEXT);
        entity.setParser(getParser());
        // No cache file is named for this model and nothing here writes one, so each call goes to
        // the network.
        CallbackProxy<NotifyEntity> callback = new CallbackProxy<NotifyEntity>(c);
        ITask task = HttpFactory.get().createHttp(entity, callback);
        task.excute();
    }
}
