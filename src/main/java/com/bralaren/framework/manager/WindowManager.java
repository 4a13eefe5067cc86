/*
 * Lazily created singleton that reads the application's display metrics on every call rather than
 * caching them.
 */
package com.bralaren.framework.manager;

import android.util.DisplayMetrics;

import com.bralaren.framework.BaseApplication;

/**
 * Screen size in pixels.
 */
public class WindowManager {
	private static final byte[] mLock = new byte[0];
	private static WindowManager mInstance = null;

	public static final WindowManager get() {
		synchronized (mLock) {
			if (mInstance == null) {
				mInstance = new WindowManager();
			}
			return mInstance;
		}
	}

	private WindowManager() {
	}

	/**
	 * Fetched fresh each time, so the width and height match the current metrics.
	 */
	private DisplayMetrics getDisplayMetrics() {
		return BaseApplication.get().getResources().getDisplayMetrics();
	}

	public int getScreenWidth() {
		return getDisplayMetrics().widthPixels;
	}

	public int getScreenHeight() {
		return getDisplayMetrics().heightPixels;
	}
}
