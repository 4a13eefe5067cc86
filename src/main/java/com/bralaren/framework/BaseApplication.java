package com.bralaren.framework;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.bralaren.framework.media.AudioPlayer;
import com.bralaren.framework.net.rbd.RBDFactory;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Base application: singleton access, crash log handler and in-process (local) broadcasts.
 */
public abstract class BaseApplication extends Application {
	private static final String TAG = "BaseApplication";

	/** Set by the subclass (in its constructor). */
	protected static BaseApplication instance;

	/** Local receivers and their filters. */
	private final HashMap<BroadcastReceiver, ArrayList<IntentFilter>> mLocalReceivers = new HashMap<BroadcastReceiver, ArrayList<IntentFilter>>();
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	public static BaseApplication get() {
		return instance;
	}

	public abstract BaseConfigure getBaseConfigure();

	/**
	 * Called by the crash handler after the crash log has been written.
	 */
	public abstract void uploadCrashLog(String filePath, String crashInfo);

	/**
	 * Text of the toast shown on a crash; null shows none.
	 */
	public String getCrashToastText() {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		installCrashHandler();
	}

	/**
	 * Releases the framework services and ends the process.
	 */
	public void exit() {
		AudioPlayer.get().unbindService();
		RBDFactory.get().unbindService();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		synchronized (mLocalReceivers) {
			ArrayList<IntentFilter> filters = mLocalReceivers.get(receiver);
			if (filters == null) {
				filters = new ArrayList<IntentFilter>();
				mLocalReceivers.put(receiver, filters);
			}
			filters.add(filter);
		}
	}

	public void unregisterLocalReceiver(BroadcastReceiver receiver) {
		synchronized (mLocalReceivers) {
			mLocalReceivers.remove(receiver);
		}
	}

	/**
	 * Delivers the intent on the main looper to every local receiver whose filter matches.
	 */
	public void sendLocalBroadcast(final Intent intent) {
		String type = intent.resolveTypeIfNeeded(getContentResolver());
		synchronized (mLocalReceivers) {
			for (Map.Entry<BroadcastReceiver, ArrayList<IntentFilter>> entry : mLocalReceivers.entrySet()) {
				for (IntentFilter filter : entry.getValue()) {
					if (filter.match(intent.getAction(), type, intent.getScheme(), intent.getData(),
							intent.getCategories(), TAG) >= 0) {
						final BroadcastReceiver receiver = entry.getKey();
						mMainHandler.post(new Runnable() {
							@Override
							public void run() {
								boolean registered;
								synchronized (mLocalReceivers) {
									registered = mLocalReceivers.containsKey(receiver);
								}
								if (registered)
									receiver.onReceive(BaseApplication.this, intent);
							}
						});
						break;
					}
				}
			}
		}
	}

	/**
	 * Installs the crash handler once; a handler left by an earlier instance is replaced.
	 */
	private void installCrashHandler() {
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		if (previous instanceof CrashHandler)
			previous = ((CrashHandler) previous).previous;
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(previous));
	}

	/**
	 * Writes a crash log, shows the crash toast and hands the log to uploadCrashLog before the
	 * previous handler ends the process.
	 */
	private static class CrashHandler implements Thread.UncaughtExceptionHandler {
		final Thread.UncaughtExceptionHandler previous;

		CrashHandler(Thread.UncaughtExceptionHandler previous) {
			this.previous = previous;
		}

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			BaseApplication app = instance;
			try {
				if (app != null) {
					String info = "time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())
							+ "\nmodel: " + Build.MODEL + "\nandroid: " + Build.VERSION.RELEASE
							+ "\nthread: " + thread.getName() + "\n" + Log.getStackTraceString(ex);
					String path = app.writeCrashLog(info);
					boolean toast = app.showCrashToast();
					app.uploadCrashLog(path, info);
					if (toast)
						Thread.sleep(2000);
				}
			} catch (Throwable e) {
				Log.e(TAG, "crash handler failed", e);
			}
			if (previous != null)
				previous.uncaughtException(thread, ex);
			else
				android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	private String writeCrashLog(String info) throws Exception {
		File dir = getExternalFilesDir("crash");
		if (dir == null)
			dir = new File(getFilesDir(), "crash");
		if (!dir.exists())
			dir.mkdirs();
		File file = new File(dir, "crash_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".log");
		FileWriter writer = new FileWriter(file);
		try {
			writer.write(info);
		} finally {
			writer.close();
		}
		return file.getAbsolutePath();
	}

	/** The crashing thread may be the main one, so the toast gets a looper thread of its own. */
	private boolean showCrashToast() {
		final String text = getCrashToastText();
		if (TextUtils.isEmpty(text))
			return false;
		Thread thread = new Thread("CrashToast") {
			@Override
			public void run() {
				Looper.prepare();
				Toast.makeText(BaseApplication.this, text, Toast.LENGTH_LONG).show();
				Looper.loop();
			}
		};
		thread.setDaemon(true);
		thread.start();
		return true;
	}
}
