/*
 * Loads the zhiyin post list for the logged-in user, page by page, with BaseListModel driving the
 * requests. This class supplies the cache file name, a ZhiyinListParser that turns the response
 * into an ArrayList of PostEntity, the list URL and the request parameters.
 */
package com.cyriren.app.model;

import com.bralaren.framework.data.parser.IParser;
import com.bralaren.framework.net.ITaskContext;
import com.cyriren.AppLocation;
import com.cyriren.app.entity.PostEntity;
import com.cyriren.app.entity.UserEntity;
import com.cyriren.app.parser.ZhiyinListParser;

import java.util.ArrayList;
import java.util.HashMap;

public class ZhiyinListModel extends BaseListModel<PostEntity>
{
    public ZhiyinListModel(ITaskContext context)
    {
        super(context);
    }
    
    @Override
    protected String getCacheFileName()
    {
        return "zhiyin.json";
    }
    
    @Override
    protected IParser<ArrayList<PostEntity>> createParser()
    {
        return new ZhiyinListParser();
    }
    
    @Override
    protected String getUrl()
    {
        return "http://api.service.example/v1.1/zs/post/zhiyin/list";
    }
    
    /**
     * Sends the user id, the location and mPageIndex, the page counter inherited from
     * BaseListModel. The page sent is whatever that counter holds when the parameters are
     * gathered.
     */
    @Override
    protected void getPostParam(HashMap<String, Object> param)
    {
        param.put("uid", UserEntity.get().id);
        param.put("lat", AppLocation.get().getLatitude());
        param.put("lng", AppLocation.get().getLongitude());
        param.put("page", mPageIndex);
    }
}
