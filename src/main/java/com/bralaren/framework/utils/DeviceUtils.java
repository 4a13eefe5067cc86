/*
 * Reads phone identifiers from the TelephonyManager of the context returned by
 * BaseApplication.get(), looking the service up again on every call.
 */
package com.bralaren.framework.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.bralaren.framework.BaseApplication;

/**
 * Phone identifiers. They need READ_PHONE_STATE and may throw SecurityException on newer systems.
 */
public class DeviceUtils {

	/**
	 * Every public method goes through this lookup, so each needs BaseApplication.get() to return
	 * a context.
	 */
	private static TelephonyManager getTelephonyManager() {
		return (TelephonyManager) BaseApplication.get().getSystemService(Context.TELEPHONY_SERVICE);
	}

	@SuppressWarnings("deprecation")
	public static String getIMEI() {
		return getTelephonyManager().getDeviceId();
	}

	public static String getSubscriberId() {
		return getTelephonyManager().getSubscriberId();
	}

	@SuppressWarnings("deprecation")
	public static String getPhoneNumber() {
		// The number is whatever the SIM or carrier reports and may be empty or null.
		return getTelephonyManager().getLine1Number();
	}
}
