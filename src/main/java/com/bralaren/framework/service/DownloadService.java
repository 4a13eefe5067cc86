/*
 * Bound service that runs downloads on behalf of remote clients, keyed by base URL plus "_" plus
 * local file path. addTask stores the task in mapQueue under that key, registers the client's
 * callback in a RemoteCallbackList with the key as cookie, then builds and starts the download
 * with an InternalCallback. Download events come back through InternalCallback, which reports
 * status or progress only to the callback whose cookie matches the key; terminal events then drop
 * the task. The service's own lock guards mapQueue and every broadcast. Unbinding stops the
 * service, and onDestroy cancels what is still running.
 */
package com.bralaren.framework.service;

import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;

import com.bralaren.framework.net.Entity;
import com.bralaren.framework.net.rbd.RBDCallback;
import com.bralaren.framework.net.rbd.RBDEntity;
import com.bralaren.framework.net.rbd.RBDFactory;
import com.bralaren.framework.utils.LogUtils;

import java.util.HashMap;

public class DownloadService extends BaseService {
	/**
	 * Status codes passed to IDownloadCallBack.onStatusChanged.
	 */
	public static final int DOWNLOAD_READY = 1;
	public static final int DOWNLOAD_SUCC = 2;
	public static final int DOWNLOAD_ERROR = 3;
	public static final int DOWNLOAD_CANCEL = 4;
	public static final int DOWNLOAD_INVALID = 5;
	
	private static final String TAG=DownloadService.class.getSimpleName();
	
	/**
	 * Translates download events into client callbacks for the task whose key matches the event's
	 * entity.
	 */
	protected class InternalCallback extends RBDCallback{
        
		/**
		 * Reached only after a terminal event; removing the task also cancels its download and
		 * unregisters its callback.
		 */
		private void removeFromQueue(RBDEntity entity){
			if(entity!=null){			
				synchronized (DownloadService.this) {
					removeTaskInternal(getUniqueID(entity));
				}
			}
		}
		/**
		 * beginBroadcast and finishBroadcast must pair, so broadcasts hold the service lock: a
		 * RemoteCallbackList throws IllegalStateException when a broadcast is already running.
		 */
		private void doCallBack(RBDEntity entity)
		{
		    if(entity!=null && mCallBacks!=null){
		        synchronized (DownloadService.this) {
		        try{
		            String unkey=getUniqueID(entity);
	                final int N = mCallBacks.beginBroadcast();
	                // At most one client receives the progress, because the loop stops at the
	                // first matching cookie.
	                for (int i=0; i<N; i++) {
	                    try {
	                        String taskUnKey=(String) mCallBacks.getBroadcastCookie(i);
	                        if(taskUnKey!=null && taskUnKey.equals(unkey)) {
    	                        IDownloadCallBack cb = mCallBacks.getBroadcastItem(i);
    	                        cb.onDownloadProgress(entity.getCurentSize(), entity.getTotalSize());
    	                        break;
	                        }
	                    }catch (RemoteException e) {
	                        e.printStackTrace();
	                    }
	                }
	                mCallBacks.finishBroadcast();	                
		        }catch(IllegalStateException e){
		            e.printStackTrace();
		        }
		        }
		    }
		}
		@Override
		public void onFinish(RBDEntity entity) {			
			if(entity!=null){				
				// The status is sent before removal because removeTaskInternal unregisters the
				// callback; in the other order no matching cookie would remain.
				DownloadService.this.doCallBack(getUniqueID(entity), DOWNLOAD_SUCC);
				removeFromQueue(entity);
			}
		}

		@Override
		public void onError(RBDEntity entity) {			
			if(entity!=null){								
				DownloadService.this.doCallBack(getUniqueID(entity), DOWNLOAD_ERROR);
				removeFromQueue(entity);
			}
		}

		@Override
		public void onCancel(RBDEntity entity) {			
			if(entity!=null){				
				DownloadService.this.doCallBack(getUniqueID(entity), DOWNLOAD_CANCEL);
				removeFromQueue(entity);
			}
		}

		@Override
		public void onInvalid(RBDEntity entity) {
		    if(entity!=null){
		        DownloadService.this.doCallBack(getUniqueID(entity), DOWNLOAD_INVALID);
	            removeFromQueue(entity);
	        }

		}

		@Override
		public void onBeginRequest(RBDEntity entity) {
			
			if(entity!=null){				
				DownloadService.this.doCallBack(getUniqueID(entity), DOWNLOAD_READY);
			}
		}

		@Override
		public void onDownloadProgress(RBDEntity entity) {
			
			if(entity!=null){				
				doCallBack(entity);
			}
		}
		
	}
	
	/**
	 * All three are null before onCreate; mapQueue and mCallBacks are null again after onDestroy,
	 * which removeTaskInternal and doCallBack check for.
	 */
	protected RemoteCallbackList<IDownloadCallBack> mCallBacks=null;
	protected volatile ServiceBinder mServiceBinder;
	protected HashMap<String, DownloadTask> mapQueue=null;
	
	/**
	 * Binder calls arrive on binder threads, so they reach the synchronized service methods;
	 * getService lets same-process clients use the service directly.
	 */
	public class ServiceBinder extends IDownloadService.Stub{
		public DownloadService getService(){
			return DownloadService.this;
		}

		@Override
		public void addTask(DownloadTask task) throws RemoteException {
			DownloadService.this.addTask(task);			
		}

		@Override
		public boolean removeTask(DownloadTask task) throws RemoteException {
			return DownloadService.this.removeTask(task);
		}
		
	}
	/**
	 * Null or invalid tasks are ignored without any report. A new task with the same URL and path
	 * replaces the old one: the earlier task is cancelled and its callback unregistered before the
	 * new one is stored and registered.
	 */
	public void addTask(DownloadTask task){
		if(task!=null && task.isValidTask()){
			synchronized (this) {
				String unkey=getUniqueID(task.entity);
				removeTaskInternal(unkey);
				mapQueue.put(unkey, task);	
				mCallBacks.register(task.callback,unkey);
				// The running download is kept on the task so that later removal can cancel it.
				task.task=RBDFactory.get().createRBD(task.entity, new InternalCallback());
				task.task.excute();
			}
		}
	}

	public boolean removeTask(DownloadTask task){
		synchronized (this) {			
			// Returns false when no task with this URL and path is queued.
			return removeTaskInternal(getUniqueID(task.entity));
		}
	}
		
	/**
	 * An empty key, which getUniqueID returns for a null entity, never matches and yields false.
	 */
	protected boolean removeTaskInternal(String unkey){
		boolean bSucc=false;
		
		if(mapQueue!=null && !TextUtils.isEmpty(unkey) && mapQueue.containsKey(unkey)){
			DownloadTask task=mapQueue.get(unkey);
			if(task!=null && task.task!=null){
				// The download is cancelled before its entry is dropped, so its events arrive
				// while the task can still be found.
				task.task.cancel();
			}
			mapQueue.remove(unkey);
			// notify a cancel only while the task is still downloading
			if(task!=null && task.entity!=null && task.entity.getEntityStatus()==Entity.DOWNLOADPROGRESS){
				// doCallBack is synchronized on the service too; callers already hold that lock,
				// so the re-entrant call does not block.
				doCallBack(unkey,DOWNLOAD_CANCEL);
			}
			
			// Unregistered only after the cancel notice, so that notice can still find this
			// callback by its cookie.
			mCallBacks.unregister(task.callback);
			bSucc=true;
		}
		return bSucc;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		mServiceBinder=new ServiceBinder();
		mapQueue=new HashMap<String, DownloadTask>();
		mCallBacks=new RemoteCallbackList<IDownloadCallBack>();
		LogUtils.info(TAG, "DownloadService onCreate");
	}

	@Override
	public IBinder onBind(Intent intent) {		
		LogUtils.info(TAG, "DownloadService onBind");
		return mServiceBinder;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		LogUtils.info(TAG, "DownloadService onUnbind");
		// The service stops once clients have unbound, ending all its downloads through onDestroy.
		stopSelf();
		return super.onUnbind(intent);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		LogUtils.info(TAG, "DownloadService onStart");
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		onStart(intent, startId);
		return START_REDELIVER_INTENT;
	}

	@Override
	public synchronized void onDestroy() {
		super.onDestroy();
		// Running downloads are cancelled; what they still report after this reaches no one.
		for(DownloadTask task : mapQueue.values()){
			if(task.task!=null) task.task.cancel();
		}
		mServiceBinder=null;
		mapQueue=null;
		// kill unregisters every callback; afterwards doCallBack returns at once because
		// mCallBacks is null.
		mCallBacks.kill();
		mCallBacks=null;
		LogUtils.info(TAG, "DownloadService onDestroy");
	}
	
	/**
	 * For base URL "u" and path "/sdcard/a.apk" the key is "u_/sdcard/a.apk"; two tasks share a
	 * key only when both parts match.
	 */
	private String getUniqueID(RBDEntity entity){
		return entity!=null ? entity.getBaseUrl() + "_" + entity.getFilePath() : "";
	}
	
    /**
     * Sends one of the status codes to the first registered callback whose cookie equals the key.
     */
    private synchronized void doCallBack(String unkey,int typecallback)
    {
        if(mCallBacks==null) return;
        try{
            final int N = mCallBacks.beginBroadcast();
            for (int i=0; i<N; i++) {
                try {
                    String taskUnKey=(String) mCallBacks.getBroadcastCookie(i);
                    if(taskUnKey!=null && taskUnKey.equals(unkey)) {
    	                IDownloadCallBack cb = mCallBacks.getBroadcastItem(i);
    	                cb.onStatusChanged(typecallback);
    	                break;
                    }
                }catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mCallBacks.finishBroadcast();
        }catch(IllegalStateException e){
            e.printStackTrace();
        }
    }

}
