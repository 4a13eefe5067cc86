/*
 * Polls for a NotifyEntity on a five-minute cycle and pushes each result to registered listeners.
 * startNotify queues an immediate message whose handling fetches and then reschedules itself, so
 * polling repeats until stopNotify removes the pending message. Listeners are held through
 * SoftReference, get the latest entity at once on registration, and get it again after each
 * successful fetch or local counter reset. The latest entity is shared state and starts as null.
 */
package com.cyriren.app;

import android.os.Handler;
import android.os.Message;

import com.bralaren.framework.data.parser.IParser;
import com.bralaren.framework.net.http.Callback;
import com.bralaren.framework.net.http.Entity;
import com.cyriren.app.entity.NotifyEntity;
import com.cyriren.app.model.NotifyModel;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class AppNotify {
	
	/**
	 * 5 × 60 × 1000 = 300000 ms between one fetch and the next.
	 */
	private static final int NOTIFY_INTERVAL = 5 * 60 * 1000;
	private static final int WHAT_GET_NOTIFY = 0;
	
	private static final byte[] mLock = new byte[0];
	private static AppNotify mInstance = null;
	public static final AppNotify get() {
		synchronized (mLock) {
			if (mInstance == null) {
				mInstance = new AppNotify();
			}
			return mInstance;
		}
	}
	
	public interface INotify {
		void onReceivedNotify(NotifyEntity entity);
	}
	
	private NotifyEntity mEntity;
	private NotifyModel mModel;
	/**
	 * The no-argument Handler binds to the looper of the thread that first calls get(), so the
	 * poll loop runs on that thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case WHAT_GET_NOTIFY:
				getNotify();
				mHandler.sendEmptyMessageDelayed(WHAT_GET_NOTIFY, NOTIFY_INTERVAL);
				break;
			}
		}
	};
	
	private ArrayList<SoftReference<INotify>> mNotifyList = new ArrayList<SoftReference<INotify>>();
	
	private AppNotify() { }
	
	public void startNotify() {
		mHandler.sendEmptyMessage(WHAT_GET_NOTIFY);
	}
	
	public void stopNotify() {
		mHandler.removeMessages(WHAT_GET_NOTIFY);
	}
	
	public void registNotify(INotify notify) {
		if (mNotifyList == null) {
			mNotifyList = new ArrayList<SoftReference<INotify>>();
		}
		for (int i = 0; i < mNotifyList.size(); ++i) {
			SoftReference<INotify> ref = mNotifyList.get(i);
			if (ref == null) {
				continue;
			}
			INotify listener = ref.get();
			if (listener == null) {
				continue;
			}
			// A listener already in the list only gets the current entity again, so it is never
			// stored twice.
			if (listener == notify) {
				// Before the first successful fetch this delivers null.
				notify.onReceivedNotify(mEntity);
				return;
			}
		}
		
		mNotifyList.add(new SoftReference<INotify>(notify));
		notify.onReceivedNotify(mEntity);
	}
	
	public void unregistNotify(INotify notify) {
		if (mNotifyList != null) {
			for (int i = 0; i < mNotifyList.size(); ++i) {
				SoftReference<INotify> ref = mNotifyList.get(i);
				if (ref == null) {
					continue;
				}
				INotify listener = ref.get();
				if (listener == null) {
					continue;
				}
				if (listener == notify) {
					// Only the first matching entry is removed; entries whose referent was
					// collected stay in the list.
					mNotifyList.remove(i);
					return;
				}
			}
		}
	}
	
	public void clearNearby() {
		if (mEntity != null) {
			mEntity.nearby = 0;
			sendNotify();
		}
	}
	
	public void clearZhiyin() {
		if (mEntity != null) {
			mEntity.zhiyin = 0;
			sendNotify();
		}
	}
	
	private void getNotify() {
		if (mModel == null) {
			mModel = new NotifyModel(null);
		}
		mModel.getNotify(new Callback<NotifyEntity>() {

			@Override
			public void onFinish(Entity<NotifyEntity> entity) {
				IParser<NotifyEntity> parser = entity.getParser();
				if (parser.getIsOk()) {
					NotifyEntity data = entity.getParsedData();
					// On the first successful fetch the nearby count is zeroed, so it is reported
					// only from later fetches.
					if (mEntity == null) {
						data.nearby = 0;
					}
					mEntity = data;
					sendNotify();
				}
			}

			@Override
			public void onError(Entity<NotifyEntity> entity) {
			}
		});
	}
	
	private void sendNotify() {
		if (mNotifyList != null) {
			for (int i = 0; i < mNotifyList.size(); ++i) {
				SoftReference<INotify> notify = mNotifyList.get(i);
				// Skips entries whose listener has been collected.
				if (notify == null || notify.get() == null) {
					continue;
				}
				notify.get().onReceivedNotify(mEntity);
			}
		}
	}
}
