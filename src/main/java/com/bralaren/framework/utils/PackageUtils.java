package com.bralaren.framework.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtils {

	/**
	 * Enables a component of this package without killing the app.
	 */
	public static void setComponentEnabled(Context context, Class<?> clazz) {
		ComponentName component = new ComponentName(context, clazz);
		context.getPackageManager().setComponentEnabledSetting(component,
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
	}
}
