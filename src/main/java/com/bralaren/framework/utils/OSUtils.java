/*
 * Static helpers for Android API-level checks, showing and hiding the soft keyboard, and opening
 * the system wireless settings. Each method stands alone, and no state is kept between calls.
 */
package com.bralaren.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class OSUtils {

	public static boolean hasGingerbread() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}

	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean hasJellyBean() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	/**
	 * Focuses the view and opens the soft keyboard for it.
	 */
	public static void ShowSoftInput(Context context, View view) {
		if (context == null || view == null)
			return;
		// Focus comes first so the input method has a focused view to attach to. SHOW_IMPLICIT
		// marks the request as not coming directly from the user.
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Closes the soft keyboard of the activity behind the context.
	 */
	public static void hideSoftInput(Context context) {
		Activity activity = null;
		// Unwraps ContextWrapper layers until an Activity turns up, so a wrapped context still
		// reaches its activity. A context that is not a wrapper ends the loop with activity left
		// null.
		for (Context c = context; c instanceof ContextWrapper; c = ((ContextWrapper) c).getBaseContext()) {
			if (c instanceof Activity) {
				activity = (Activity) c;
				break;
			}
		}
		if (activity == null || activity.getWindow() == null)
			return;
		View view = activity.getCurrentFocus();
		// hideSoftInputFromWindow needs only a window token, and the decor view carries one when
		// nothing has focus.
		if (view == null)
			view = activity.getWindow().getDecorView();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Opens the system network settings.
	 */
	public static void gotoNetSetting(Context context) {
		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		// Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
