/*
 * Parcelable download request carrying a source URL, a local file path, the allowed network types
 * and a client callback across Binder to DownloadService. The constructors build an RBDEntity and
 * give it a condition that checks the current network type against the allowed list, with Wi-Fi
 * only by default. writeToParcel and readFromParcel must keep the same field order: URL, path,
 * network types, then the callback binder.
 */
package com.bralaren.framework.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bralaren.framework.BaseApplication;
import com.bralaren.framework.net.Entity;
import com.bralaren.framework.net.ITask;
import com.bralaren.framework.net.NetType;
import com.bralaren.framework.net.rbd.RBDEntity;
import com.bralaren.framework.utils.HttpUtils;

public class DownloadTask implements Parcelable {
	
	public static final Parcelable.Creator<DownloadTask> CREATOR = new Parcelable.Creator<DownloadTask>() {
		
		@Override
		public DownloadTask createFromParcel(Parcel source) {
			return new DownloadTask(source);
		}
		
		@Override
		public DownloadTask[] newArray(int size) {
			return  new DownloadTask[size];
		}
    };
	/**
	 * Package-private so DownloadService can read the entity and callback and set the running
	 * download in task.
	 */
	RBDEntity entity;
	IDownloadCallBack callback;
	private int[] validNetType=new int[]{NetType.Wifi.value()};
	private DownloadTask(){}
	private DownloadTask(Parcel source){
		readFromParcel(source);
	}
	/**
	 * Field initializers run before either constructor body, so this condition already exists when
	 * the constructors attach it. It reads validNetType when called, so later assignments are
	 * seen.
	 */
	private Entity.ITaskCondition condition = new Entity.ITaskCondition() {
		
		@Override
		public boolean isValid() {
			// A null list allows any network, while an empty array allows none. With the list
			// {Wifi}, isValid is true only while the device is on Wi-Fi.
			if (validNetType != null) {
	            NetType nettype = HttpUtils.getNetworkType(BaseApplication
	                    .get());
	            boolean contains = false;
	            for (int i = 0; i < validNetType.length; i++) {
	                if (validNetType[i] == nettype.value()) {
	                    contains = true;
	                    break;
	                }
	            }
	            return contains;
			}
			return true;
		}
    };
	
	ITask task;

	public DownloadTask(String url,String localURL,int[] validnettype,IDownloadCallBack.Stub cb) {		
		this.validNetType=validnettype;
		entity=new RBDEntity();
		entity.setBaseUrl(url);
		entity.setFilePath(localURL);
		entity.setCondition(condition);
		callback=cb;
	}


	public DownloadTask(String url,String localURL,IDownloadCallBack.Stub cb) {
		this(url,localURL,new int[]{NetType.Wifi.value()},cb);
	}


	/**
	 * DownloadService.addTask ignores a task unless the callback is set and both URL and path are
	 * non-empty.
	 */
	boolean isValidTask(){
		return entity!=null && callback!=null && !TextUtils.isEmpty(entity.getBaseUrl()) && !TextUtils.isEmpty(entity.getFilePath());
	}


	@Override
	public int describeContents() {
		return 0;
	}


	@Override
	public void writeToParcel(Parcel parcel, int flag) {
		parcel.writeString(entity.getBaseUrl());
		parcel.writeString(entity.getFilePath());
		parcel.writeIntArray(validNetType);
		// Only a local Stub is written as a binder; a callback of any other kind is left out of
		// the parcel.
		if(callback instanceof IDownloadCallBack.Stub){
			parcel.writeStrongBinder((IDownloadCallBack.Stub)callback);
		}
	}
	
	private void readFromParcel(Parcel source){
		entity=new RBDEntity();
		entity.setBaseUrl(source.readString());
		entity.setFilePath(source.readString());
		entity.setCondition(condition);
		validNetType=source.createIntArray();
		IBinder binder=source.readStrongBinder();
		if(binder!=null){
			// asInterface turns the received binder into an IDownloadCallBack that DownloadService
			// can call back on.
			callback=IDownloadCallBack.Stub.asInterface(binder);
		}
	}
}
