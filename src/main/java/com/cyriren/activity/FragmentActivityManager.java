/*
 * Keeps one lazily created shared reference to the current BaseFragmentActivity. Creation, reads
 * and writes all lock on the same static monitor, so a value set on one thread is seen by reads on
 * another.
 */
package com.cyriren.activity;

import com.cyriren.fragment.BaseFragmentActivity;

public class FragmentActivityManager {
	
	/**
	 * An empty array serves only as a lock object.
	 */
	private static final byte[] mLock = new byte[0];
	private static FragmentActivityManager mInstance = null;
	
	public static final FragmentActivityManager get() {
		synchronized (mLock) {
			if (mInstance == null) {
				mInstance = new FragmentActivityManager();
			}
			return mInstance;
		}
	}
	
	private BaseFragmentActivity activity;
	private FragmentActivityManager() {
		
	}
	
	public BaseFragmentActivity getCurrentActivity() {
		synchronized (mLock) {
			return activity;
		}
	}
	
	public void setCurrentActivity(BaseFragmentActivity activity) {
		synchronized (mLock) {
			this.activity = activity;
		}
	}
}
