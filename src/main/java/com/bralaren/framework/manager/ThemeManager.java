package com.bralaren.framework.manager;

import android.text.TextUtils;

import com.bralaren.framework.utils.PreferenceUtils;

/**
 * Holds the name of the current theme ("default" unless one was saved under the "apptheme"
 * preference).
 */
public class ThemeManager {
	private static final String KEY_THEME = "apptheme";
	private static final String DEFAULT_THEME = "default";

	private static final byte[] mLock = new byte[0];
	private static ThemeManager mInstance = null;

	public static final ThemeManager get() {
		synchronized (mLock) {
			if (mInstance == null) {
				mInstance = new ThemeManager();
			}
			return mInstance;
		}
	}

	private ThemeManager() {
	}

	public String getTheme() {
		String theme = PreferenceUtils.getString(KEY_THEME);
		return TextUtils.isEmpty(theme) ? DEFAULT_THEME : theme;
	}
}
