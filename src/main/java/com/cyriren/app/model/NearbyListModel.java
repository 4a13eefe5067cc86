/*
 * Lists posts near the device. The first page waits for a fresh location fix from AppLocation
 * before posting uid, latitude, longitude and page. Later pages reuse the last coordinates and
 * send their request at once. An optional ILocationListener hears about a successful fix before
 * the page request goes out.
 */
package com.cyriren.app.model;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.bralaren.framework.data.model.PageType;
import com.bralaren.framework.data.parser.IParser;
import com.bralaren.framework.net.ITaskContext;
import com.bralaren.framework.net.http.Callback;
import com.bralaren.framework.net.http.Entity;
import com.cyriren.AppLocation;
import com.cyriren.app.entity.PostEntity;
import com.cyriren.app.entity.UserEntity;
import com.cyriren.app.parser.PostListParser;

import java.util.ArrayList;
import java.util.HashMap;

public class NearbyListModel extends BaseListModel<PostEntity> {
    
    public interface ILocationListener{
        public void onReceivedLocation();
    }
    
    private ILocationListener mLocationListener;
    
    public void setLocationListener(ILocationListener l){
        mLocationListener = l;
    }
    
    public NearbyListModel(ITaskContext context) {
        super(context);
    }
    
    @Override
    protected String getCacheFileName() {
        return "postline.json";
    }
    
    @Override
    protected IParser<ArrayList<PostEntity>> createParser() {
        return new PostListParser();
    }

    @Override
    protected String getUrl() {
        return "http://api.backend.example/v1.1/zs/post/around/list";
    }

    @Override
    protected void getPostParam(HashMap<String, Object> param) {
        param.put("uid", UserEntity.get().id);
        param.put("lat", AppLocation.get().getLatitude());
        param.put("lng", AppLocation.get().getLongitude());
        param.put("page", mPageIndex);
    }
    
    @Override
    protected void getPageData(final Callback<ArrayList<PostEntity>> c) {
        if(c.getPageType() == PageType.FirstPage){
            // Registering before startLocation means the listener is in place when the first fix
            // is reported.
            AppLocation.get().registerLocationListener(new BDLocationListener() {
                
                @Override
                public void onReceivePoi(BDLocation location) {
                }
                
                @Override
                public void onReceiveLocation(BDLocation location) {
                    // Location stops on the first report, whether the fix succeeded or failed.
                    AppLocation.get().stopLocation();
                    
                    if(AppLocation.get().getLocResult()){ //定位成功
                        if(mLocationListener != null){
                            mLocationListener.onReceivedLocation();
                        }
                        getPageDataSuper(c);
                    }else{ //定位错误
                        // A failed fix reaches the caller as an error with an empty entity, and no
                        // request is sent.
                        c.onError(new Entity<ArrayList<PostEntity>>());
                    }
                }
            });
            AppLocation.get().startLocation();
        }else{
            getPageDataSuper(c);
        }
    }
    
    /**
     * Inside the anonymous listener, super would refer to the listener's own superclass, so this
     * helper reaches BaseListModel.getPageData.
     */
    private void getPageDataSuper(Callback<ArrayList<PostEntity>> c){
        super.getPageData(c);
    }
}
