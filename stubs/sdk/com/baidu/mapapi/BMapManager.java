package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK (2.x) BMapManager. There is no engine and no key to check, so init
 * always succeeds; it only holds the Context the stand-in MKSearch needs for the Geocoder.
 */
public class BMapManager {

	private final Context mContext;

	public BMapManager(Context context) {
		mContext = context;
	}

	public boolean init(MKGeneralListener listener) {
		return true;
	}

	public void destroy() {
	}

	// Stand-in only: not an SDK member.
	public Context getContext() {
		return mContext;
	}
}
