/*
 * Holds two package-private static methods, one taking an activity and the other activity dump
 * arguments; both bodies are empty, so calls return without effect.
 */
package com.bralaren.framework.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;

import java.io.FileDescriptor;
import java.io.PrintWriter;

class ActivityCompatHoneycomb {
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	static void invalidateOptionsMenu(Activity activity) {
	}

	static void dump(Activity activity, String prefix, FileDescriptor fd,
			PrintWriter writer, String[] args) {
	}
}
