/*
 * Adds app-wide list loading on top of the framework list model. Each page is fetched by a text
 * POST whose parameters subclasses fill in. The first page's raw response is written to a JSON
 * cache file, and getCacheData reads it back. Subclasses name the cache file through
 * getCacheFileName; without a name, caching is skipped when reading and when writing. Responses
 * pass through CallbackProxy, which also shows a toast when the network is unavailable.
 */
package com.cyriren.app.model;

import android.text.TextUtils;
import android.widget.Toast;

import com.bralaren.framework.data.model.PageType;
import com.bralaren.framework.net.ITask;
import com.bralaren.framework.net.ITaskContext;
import com.bralaren.framework.net.http.Callback;
import com.bralaren.framework.net.http.Entity;
import com.bralaren.framework.net.http.HttpFactory;
import com.bralaren.framework.net.http.HttpType;
import com.bralaren.framework.net.http.PostType;
import com.bralaren.framework.utils.FileUtils;
import com.cyriren.Application;
import com.cyriren.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class BaseListModel<T> extends com.bralaren.framework.data.model.BaseListModel<T> {

    public static final String CACHE_FOLDER_JSON = "json";
    
    /**
     * Builds a path relative to the cache directory: with '/' as separator, "postline.json"
     * becomes "json/postline.json". Returns null when no file name is given.
     */
    protected String getCacheFilePath(){
        String fileName = getCacheFileName();
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        return CACHE_FOLDER_JSON + File.separator + fileName;
    }
    
    /**
     * The default of null turns list caching off.
     */
    protected String getCacheFileName(){
        return null;
    }
    
    protected int getFirstPageIndex(){
        return 1;
    }
    
    protected boolean isCursorMode() {
        return false;
    }
    
    @Override
    protected void getPageData(Callback<ArrayList<T>> c) {
        // getPostParam fills this map; the entity sends it as text POST data and parses the reply
        // with getParser.
        HashMap<String, Object> param = new HashMap<String, Object>();
        getPostParam(param);
        
        Entity<ArrayList<T>> entity = new Entity<ArrayList<T>>();
        entity.setContext(getContext());
        entity.setBaseUrl(getUrl(c));
        entity.setHttpType(HttpType.Post);
        entity.setPostData(param);
        entity.setPostType(PostType.TEXT);
        entity.setParser(getParser());
        CallbackProxy<T> callback = getCallBackProxy(c);
        ITask task = HttpFactory.get().createHttp(entity, callback);
        task.excute();
    }
    
    @Override
    public boolean getCacheData(Callback<ArrayList<T>> callback) {
        super.getCacheData(callback);
        
        // Cached JSON is parsed and handed to onFinish only when a name is set and the file has
        // content; true is returned either way.
        String cacheFile = getCacheFileName();
        if (!TextUtils.isEmpty(cacheFile)) {
            String json = FileUtils.getStringFromCachePath(getCacheFilePath());
            if (!TextUtils.isEmpty(json)) {
                Entity<ArrayList<T>> entity = new Entity<ArrayList<T>>();
                entity.setParsedData(getParser().parseData(json));
                callback.onFinish(entity);
            }
        }
        return true;
    }
    
    protected abstract void getPostParam(HashMap<String, Object> param);
    
    public BaseListModel(ITaskContext context) {
        super(context);
    }
    
    @Override
    protected CallbackProxy<T> getCallBackProxy(Callback<ArrayList<T>> c) {
        return new CallbackProxy<T>(this, c);
    }
    
    /**
     * Wraps the caller's callback so that network-invalid errors show a toast and first-page
     * responses are cached before the framework handles them.
     */
    public static class CallbackProxy<T> extends com.bralaren.framework.data.model.BaseListModel.CallbackProxy<T>{

        public CallbackProxy(BaseListModel<T> model, Callback<ArrayList<T>> callback) {
            super(model, callback);
        }
        
        @Override
        public void onError(Entity<ArrayList<T>> entity) {
            if(entity.getEntityStatus() == Entity.NETINVALID){
                Toast.makeText(Application.get(), R.string.network_invalid, Toast.LENGTH_SHORT).show();
            }
            
            super.onError(entity);
        }
        
        @Override
        public ArrayList<T> onProcessData(Entity<ArrayList<T>> entity, String result) {
            PageType pageType = getPageType();
            if (pageType == PageType.FirstPage) {
                // Only the first page is cached, so the file holds the start of the list rather
                // than a later page; the raw result string is stored before parsing.
                String cacheFile = ((BaseListModel<T>) mModel).getCacheFilePath();
                if (!TextUtils.isEmpty(cacheFile)) {
                    FileUtils.saveString2CachePath(result, cacheFile);
                }
            }
            
            return super.onProcessData(entity, result);
        }
    }
}
