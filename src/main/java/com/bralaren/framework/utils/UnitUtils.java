/*
 * Converts dp to pixels by display density, rounding half up: 10.3 dp at density 1.5 gives 15.45 +
 * 0.5, truncated to 15.
 */
package com.bralaren.framework.utils;

import android.content.Context;

public class UnitUtils {

	public static int dip2pix(Context context, float dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
