/*
 * Single-object counterpart of the list base model. It offers the same json/ cache path helper,
 * which is off by default because getCacheFileName returns null. Its CallbackProxy shows a
 * network-invalid toast before handing the error to the framework.
 */
package com.cyriren.app.model;

import android.text.TextUtils;
import android.widget.Toast;

import com.bralaren.framework.net.ITaskContext;
import com.bralaren.framework.net.http.Callback;
import com.bralaren.framework.net.http.Entity;
import com.cyriren.Application;
import com.cyriren.R;

import java.io.File;

public abstract class BaseModel<T> extends com.bralaren.framework.data.model.BaseModel<T> {

    public static final String CACHE_FOLDER_JSON = "json";
    
    protected String getCacheFilePath(){
        String fileName = getCacheFileName();
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        return CACHE_FOLDER_JSON + File.separator + fileName;
    }
    
    protected String getCacheFileName(){
        return null;
    }
    
    public BaseModel(ITaskContext context) {
        super(context);
    }
    
    public static class CallbackProxy<T> extends com.bralaren.framework.data.model.BaseModel.CallbackProxy<T>{

        public CallbackProxy(Callback<T> callback) {
            super(callback);
        }
        
        @Override
        public void onError(Entity<T> entity) {
            // Only the NETINVALID status gets the toast; every error, including that one, still
            // reaches super.onError.
            if(entity.getEntityStatus() == Entity.NETINVALID){
                Toast.makeText(Application.get(), R.string.network_invalid, Toast.LENGTH_SHORT).show();
            }
            
            super.onError(entity);
        }
    }
}
