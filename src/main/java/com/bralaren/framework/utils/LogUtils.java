/*
 * Sends each message to logcat and then, through store, appends it to a per-day text file when the
 * application's configuration turns file logging on. store is synchronized, so lines from
 * different threads are appended one at a time. Every exception inside store is reported to logcat
 * instead of thrown, so a failed write does not reach the caller.
 */
package com.bralaren.framework.utils;

import android.util.Log;

import com.bralaren.framework.BaseApplication;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * android.util.Log, plus a daily file in the app's "log" folder when
 * BaseConfigure.getIsStorageLog() is on.
 */
public class LogUtils {

	public static void info(String tag, String msg) {
		// String.valueOf turns a null message into "null" before it is handed to Log.
		Log.i(tag, String.valueOf(msg));
		store("I", tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
		store("E", tag, msg);
	}

	public static void error(String tag, Throwable e) {
		Log.e(tag, String.valueOf(e), e);
		// The file gets the full stack trace, not only the exception's text.
		store("E", tag, Log.getStackTraceString(e));
	}

	private static synchronized void store(String level, String tag, String msg) {
		BaseApplication app = BaseApplication.get();
		try {
			if (app == null || app.getBaseConfigure() == null || !app.getBaseConfigure().getIsStorageLog())
				return;
			File dir = app.getExternalFilesDir("log");
			// When external storage is unavailable, logging falls back to a folder in internal
			// storage.
			if (dir == null)
				dir = new File(app.getFilesDir(), "log");
			if (!dir.exists())
				dir.mkdirs();
			Date now = new Date();
			// The file name and the line's timestamp use the same Date. Locale.US keeps the digits
			// ASCII whatever the device locale is.
			File file = new File(dir, "log_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + ".txt");
			// The file is opened in append mode and closed after each line.
			FileWriter writer = new FileWriter(file, true);
			try {
				writer.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now) + " " + level + "/"
						+ tag + ": " + msg + "\n");
			} finally {
				writer.close();
			}
		} catch (Exception e) {
			Log.e("LogUtils", "store log failed: " + e.getMessage());
		}
	}
}
