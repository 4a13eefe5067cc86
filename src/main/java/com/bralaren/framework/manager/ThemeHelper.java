/*
 * Maps a resource to its themed variant, an entry named theme, underscore, entry name, of the same
 * type and package, and applies the result to views. ThemeManager supplies the theme name on each
 * lookup, so a theme change affects the next call. An empty theme or a missing variant falls back
 * to the plain resource.
 */
package com.bralaren.framework.manager;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bralaren.framework.BaseApplication;

/**
 * Resolves resources for the current theme: "<theme>_<name>" of the same type when it exists,
 * otherwise the plain resource.
 */
public class ThemeHelper {

	public static int getResourceID(int resId) {
		// Id 0 means no resource and is passed through without any lookup.
		if (resId == 0)
			return 0;
		try {
			Resources res = BaseApplication.get().getResources();
			int themed = getThemedID(res, res.getResourceTypeName(resId), res.getResourceEntryName(resId),
					res.getResourcePackageName(resId));
			// For example, theme default and drawable bg give default_bg when it exists; otherwise
			// the given id is returned.
			return themed != 0 ? themed : resId;
		} catch (Resources.NotFoundException e) {
			// An id the resources do not know is returned unchanged.
			return resId;
		}
	}

	public static int getResourceID(String type, String name) {
		Resources res = BaseApplication.get().getResources();
		String pkg = BaseApplication.get().getPackageName();
		int themed = getThemedID(res, type, name, pkg);
		// Unlike the int form, the fallback here is a name lookup, which yields 0 when no such
		// resource exists.
		return themed != 0 ? themed : res.getIdentifier(name, type, pkg);
	}

	public static void setBackgroundResourceID(View view, int resId) {
		view.setBackgroundResource(getResourceID(resId));
	}

	public static void setTextColor(TextView view, int colorResId) {
		int id = getResourceID(colorResId);
		// Id 0 leaves the current text color as it is.
		if (id != 0)
			view.setTextColor(view.getResources().getColorStateList(id, view.getContext().getTheme()));
	}

	public static void setImageDrawable(ImageView view, int resId) {
		view.setImageResource(getResourceID(resId));
	}

	public static void setIndeterminateDrawable(ProgressBar view, int resId) {
		int id = getResourceID(resId);
		// Id 0 clears the indeterminate drawable.
		view.setIndeterminateDrawable(id != 0 ? view.getContext().getDrawable(id) : null);
	}

	private static int getThemedID(Resources res, String type, String name, String pkg) {
		String theme = ThemeManager.get().getTheme();
		return TextUtils.isEmpty(theme) ? 0 : res.getIdentifier(theme + "_" + name, type, pkg);
	}
}
