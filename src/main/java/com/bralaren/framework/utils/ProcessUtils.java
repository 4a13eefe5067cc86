/*
 * Finds the current process's name and wraps the native process monitor in
 * com.bralaren.framework.jni.Process. Each native call is guarded by Process.isInitialized, so
 * nothing reaches libproc before it is loaded.
 */
package com.bralaren.framework.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.bralaren.framework.broadcast.ApkMonitorReceiver;
import com.bralaren.framework.jni.Process;

import java.util.List;

public class ProcessUtils {
	private static final String TAG = "Proc";

	public static String getCurrentProcessName(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// A missing ActivityManager is treated like an empty process list.
		List<ActivityManager.RunningAppProcessInfo> list = am != null ? am.getRunningAppProcesses() : null;
		if (list != null) {
			// The current pid is matched against the running app processes. If no entry matches,
			// control falls through to the fallback below.
			for (ActivityManager.RunningAppProcessInfo info : list) {
				if (info.pid == pid)
					return info.processName;
			}
		}
		// API 28 and later report the name directly. Before that the package name is returned,
		// which is the name of the app's default process.
		return Build.VERSION.SDK_INT >= 28 ? Application.getProcessName() : context.getPackageName();
	}

	/**
	 * Starts the native monitor of the process; -1 when libproc is not loaded.
	 */
	public static int monitorProcess(Context context, String processName,
			Class<? extends ApkMonitorReceiver> receiverClass, boolean isDeamon, String deamonReceiverAction,
			boolean monitorUninstall, String[] execvpParams) {
		if (!Process.isInitialized()) {
			LogUtils.error(TAG, "libproc is not loaded");
			return -1;
		}
		// The app's data directory is passed to the native monitor along with the caller's
		// arguments.
		return Process.monitorProcess(processName, context.getApplicationInfo().dataDir, receiverClass, isDeamon,
				deamonReceiverAction, monitorUninstall, execvpParams);
	}

	public static void destroyProcess() {
		// Does nothing when the library was never loaded.
		if (Process.isInitialized())
			Process.destroyProcessNative();
	}
}
