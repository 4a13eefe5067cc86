/*
 * Lazily creates one shared factory that binds to the download service and forwards task additions
 * and removals to it through its remote interface. The service is usable only after bindService
 * has been called and the system has reported the connection asynchronously. Until then
 * serviceDownload is null, so addTask silently drops the task and removeTask returns false. Remote
 * failures are logged and swallowed. createRBD does not use the service: it wraps an entity and a
 * callback in a Task that runs in this process.
 */
package com.bralaren.framework.net.rbd;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.bralaren.framework.BaseApplication;
import com.bralaren.framework.net.ITask;
import com.bralaren.framework.service.DownloadService;
import com.bralaren.framework.service.DownloadTask;
import com.bralaren.framework.service.IDownloadService;
import com.bralaren.framework.utils.LogUtils;

/**
 * 断点下载实体工厂类
 *
 */
public class  RBDFactory
{
	private final static String TAG = RBDFactory.class.getSimpleName();
	
	/**
	 * Zero-length array used only as the monitor for get(). The whole check-and-create runs under
	 * it, so two threads cannot each build an instance.
	 */
	private static final byte[] mLock = new byte[0];
	private static RBDFactory mInstance = null;
	
	/**
	 * Becomes true only when the system reports the connection, not when bindService is called.
	 */
	private boolean serviceBinded = false;
	private IDownloadService serviceDownload = null;
	
	private RBDFactory()
	{
		
	}
	public static final RBDFactory get()
	{
		synchronized (mLock) 
		{
			if (mInstance == null) 
			{
				mInstance = new RBDFactory();
			}
			return mInstance;
		}
	}
	
	public void addTask(DownloadTask task)
	{
		// With no connected service the task is dropped without any error or log.
		if(serviceDownload != null)
		{
			try 
			{
				serviceDownload.addTask(task);
			}
			catch (RemoteException e) 
			{
				e.printStackTrace();
				LogUtils.error(TAG, e);
			}
		}
	}
	
	public boolean removeTask(DownloadTask task)
	{
		if(serviceDownload != null)
		{
			try 
			{
				return serviceDownload.removeTask(task);
			}
			catch (RemoteException e) 
			{
				e.printStackTrace();
				LogUtils.error(TAG, e);
			}
		}
		// Also reached after a RemoteException, so false does not tell "not found" apart from
		// "service unavailable".
		return false;
	}
	
	/** 绑定下载服务 */
	public void bindService()
	{
		// Until onServiceConnected runs, this guard does not stop a second bind request.
		if(!serviceBinded)
		{
			Intent intent = new Intent(BaseApplication.get(), DownloadService.class);
			BaseApplication.get().bindService(intent, serviceConn, Context.BIND_AUTO_CREATE);
		}
	}
	
	/** 解绑下载服务 */
	public void unbindService()
	{
		if(serviceBinded && serviceConn != null)
		{
			BaseApplication.get().unbindService(serviceConn);
			serviceBinded = false;
			// Clearing the proxy makes later addTask and removeTask calls no-ops until the service
			// is bound again.
			serviceDownload = null;
		}
	}
	
	private ServiceConnection serviceConn = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			// Runs on the main thread once binding succeeds; the binder is wrapped in the AIDL
			// proxy that addTask and removeTask call.
			serviceBinded = true;
			serviceDownload = IDownloadService.Stub.asInterface(service);
		}
		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			serviceBinded = false;
		}
	};
	
	public ITask createRBD(RBDEntity requestEntity, RBDCallback listener)
	{
		return new Task(requestEntity, listener);
	}
}
