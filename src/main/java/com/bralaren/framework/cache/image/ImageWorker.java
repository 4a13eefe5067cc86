package com.bralaren.framework.cache.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bralaren.framework.utils.LogUtils;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads images into ImageViews: from the memory cache at once, otherwise on a background thread
 * (callback file, then the subclass's processBitmap), and sets the result on the main thread.
 */
public abstract class ImageWorker {
	private static final String TAG = "ImageWorker";

	protected final Context mContext;
	protected final ImageCache mImageCache;

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	/** The key each view is waiting for; a reused view only takes its latest image. */
	private final Map<ImageView, String> mRequests = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "ImageWorker");
			thread.setDaemon(true);
			return thread;
		}
	});
	private final Object mPauseWorkLock = new Object();
	private boolean mPauseWork = false;

	protected ImageWorker(Context context) {
		mContext = context;
		mImageCache = new ImageCache(context);
	}

	/**
	 * Fetches the bitmap of data (on a background thread); null when it cannot be had.
	 */
	protected abstract Bitmap processBitmap(Object data, String key, boolean allowNetwork, ProcessCallback callback);

	/**
	 * @param data URL or file path (String), or media-store image id (Long)
	 * @param loadingRes shown while loading, 0 for none
	 * @param errorRes shown when loading failed, 0 for none
	 * @param allowNetwork false loads only from local caches
	 */
	public void loadImage(final ImageView imageView, final Object data, int loadingRes, final int errorRes,
			final boolean allowNetwork, ProcessCallback callback) {
		if (imageView == null || data == null)
			return;
		final ProcessCallback cb = callback != null ? callback : new ProcessCallback();
		final String key = String.valueOf(data);
		mRequests.put(imageView, key);
		Bitmap cached = mImageCache.getBitmapFromMemCache(key);
		if (cached != null) {
			mRequests.remove(imageView);
			Drawable drawable = new BitmapDrawable(mContext.getResources(), cached);
			imageView.setImageDrawable(drawable);
			cb.onMemoryOver(key, drawable);
			return;
		}
		if (loadingRes != 0)
			imageView.setImageResource(loadingRes);
		cb.onTaskBegin(key);
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				waitIfPaused();
				Bitmap bitmap = null;
				if (key.equals(mRequests.get(imageView))) {
					try {
						bitmap = cb.loadBitmapFromFile(key);
						if (bitmap == null) {
							bitmap = processBitmap(data, key, allowNetwork, cb);
							if (bitmap != null)
								bitmap = cb.processBitmap(key, bitmap);
						}
					} catch (Throwable e) {
						LogUtils.error(TAG, e);
						bitmap = null;
					}
					mImageCache.addBitmapToMemCache(key, bitmap);
				}
				final Bitmap result = bitmap;
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!key.equals(mRequests.get(imageView)))
							return;
						mRequests.remove(imageView);
						if (result != null) {
							Drawable drawable = new BitmapDrawable(mContext.getResources(), result);
							imageView.setImageDrawable(drawable);
							cb.onTaskOver(key, drawable);
						} else {
							if (errorRes != 0)
								imageView.setImageResource(errorRes);
							cb.onTaskError(key);
						}
					}
				});
			}
		});
	}

	/**
	 * Holds the background loads back while true (e.g. while a list flings).
	 */
	public void setPauseWork(boolean pauseWork) {
		synchronized (mPauseWorkLock) {
			mPauseWork = pauseWork;
			if (!pauseWork)
				mPauseWorkLock.notifyAll();
		}
	}

	private void waitIfPaused() {
		synchronized (mPauseWorkLock) {
			while (mPauseWork) {
				try {
					mPauseWorkLock.wait();
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	/** Reports the start of a download on the main thread. */
	protected void postHttpBegin(final ProcessCallback cb, final String key) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				cb.onTaskHttpBegin(key);
			}
		});
	}

	/** Reports download progress on the main thread. */
	protected void postHttpProcess(final ProcessCallback cb, final String key, final long current, final long total) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				cb.onTaskHttpProcess(key, current, total);
			}
		});
	}

	/**
	 * Hooks of one load. loadBitmapFromFile and processBitmap run on the background thread, the
	 * others on the main thread.
	 */
	public static class ProcessCallback {

		/** A bitmap from the caller's own storage, or null to fetch it. */
		public Bitmap loadBitmapFromFile(String url) {
			return null;
		}

		/** Called with a freshly fetched bitmap; returns the bitmap to show. */
		public Bitmap processBitmap(String url, Bitmap bitmap) {
			return bitmap;
		}

		/** The image came from the memory cache. */
		public void onMemoryOver(String url, Drawable drawable) {
		}

		public void onTaskBegin(String url) {
		}

		public void onTaskHttpBegin(String url) {
		}

		public void onTaskHttpProcess(String url, long current, long total) {
		}

		public void onTaskOver(String url, Drawable drawable) {
		}

		public void onTaskError(String url) {
		}
	}
}
