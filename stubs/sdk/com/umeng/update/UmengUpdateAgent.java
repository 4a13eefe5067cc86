package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Umeng Update's UmengUpdateAgent. There is no update server: every check answers
 * "no update" (status 1) to the listener on the main looper, so no dialog is ever offered.
 */
public class UmengUpdateAgent {

	private static final int STATUS_NO_UPDATE = 1;

	private static UmengUpdateListener sListener;

	public static void setAppkey(String appkey) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		sListener = listener;
	}

	public static void forceUpdate(Context context) {
		final UmengUpdateListener listener = sListener;
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onUpdateReturned(STATUS_NO_UPDATE, new UpdateResponse());
				}
			});
		}
	}

	// Never reached: no check reports an update.
	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
	}
}
