/*
 * Lists the posts of one chosen user. It reuses NearbyListModel's list loading but supplies the
 * profile list URL and no cache file name. Its parameters are the uid given to setUid, the
 * location and the inherited page index.
 */
package com.cyriren.app.model;

import com.bralaren.framework.net.ITaskContext;
import com.cyriren.AppLocation;

import java.util.HashMap;

public class ProfileListModel extends NearbyListModel
{
    private String mUid;
    
    /**
     * Call this before a page is requested; until then mUid is null, and null is what goes into
     * the uid parameter.
     */
    public void setUid(String uid)
    {
        mUid = uid;
    }
    
    public ProfileListModel(ITaskContext context)
    {
        super(context);
    }
    
    @Override
    protected String getCacheFileName()
    {
        return null;
    }
    
    @Override
    protected String getUrl()
    {
        return "http://api.service.example/v1.1/zs/post/profile/list";
    }
    
    @Override
    protected void getPostParam(HashMap<String, Object> param)
    {
        param.put("uid", mUid);
        param.put("lat", AppLocation.get().getLatitude());
        param.put("lng", AppLocation.get().getLongitude());
        param.put("page", mPageIndex);
    }
}
