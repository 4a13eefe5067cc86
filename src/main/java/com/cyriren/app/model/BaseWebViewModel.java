/*
 * Loads a single web-view entity. When the device is offline, cached JSON is delivered first as a
 * cache page. A request to getUrl is then made, and its raw response overwrites the cache file.
 * Cached and network results go to separate callback objects: a clone gets the cache and the
 * caller's callback gets the network result.
 */
package com.cyriren.app.model;

import android.text.TextUtils;

import com.bralaren.framework.data.model.PageType;
import com.bralaren.framework.data.parser.IParser;
import com.bralaren.framework.net.ITask;
import com.bralaren.framework.net.ITaskContext;
import com.bralaren.framework.net.http.Callback;
import com.bralaren.framework.net.http.Entity;
import com.bralaren.framework.net.http.HttpFactory;
import com.bralaren.framework.utils.FileUtils;
import com.bralaren.framework.utils.HttpUtils;
import com.cyriren.Application;
import com.cyriren.app.entity.IWebViewEntity;

public abstract class BaseWebViewModel<T extends IWebViewEntity> extends BaseModel<T> {

    public BaseWebViewModel(ITaskContext context) {
        super(context);
    }

    public boolean getCacheData(Callback<IWebViewEntity> callback) {

        // Tags the cached delivery as CachePage before any onFinish call.
        callback.setPageType(PageType.CachePage);

        // cached data is only served when offline
        if (!TextUtils.isEmpty(getCacheFilePath()) && !HttpUtils.isNetWorkConnected(Application.get())) {
            String json = FileUtils.getStringFromCachePath(getCacheFilePath());

            if (!TextUtils.isEmpty(json)) {
                Entity<IWebViewEntity> entity = new Entity<IWebViewEntity>();
                entity.setParsedData(getParser().parseData(json));
                callback.onFinish(entity);
            }
        }
        return true;
    }

    public void getWebViewData(Callback<IWebViewEntity> callback) {
        // 获取缓存数据
        if (getCacheData(callback.clone())) {
            callback.setPageType(PageType.FirstPage);
        } else {
            return;
        }

        Entity<IWebViewEntity> entity = new Entity<IWebViewEntity>();
        entity.setContext(getContext());
        entity.setBaseUrl(getUrl());
        entity.setParser((IParser<IWebViewEntity>)getParser());

        CallbackProxy<IWebViewEntity> c = new CallbackProxy<IWebViewEntity>(callback) {
            @Override
            public IWebViewEntity onProcessData(Entity<IWebViewEntity> entity, String result) {
                // The raw response string is saved before parsing, so the next offline load can
                // parse it again.
                if (!TextUtils.isEmpty(getCacheFilePath())) {
                    FileUtils.saveString2CachePath(result, getCacheFilePath());

                }
                return super.onProcessData(entity, result);
            };
        };

        ITask task = HttpFactory.get().createHttp(entity, c);
        task.excute();
    }

    protected abstract String getUrl();
}
