/*
 * Picks one of two named drawable backgrounds by the parity of a list position.
 */
package com.cyriren.utils;

import com.bralaren.framework.manager.ThemeHelper;

public class ResourceUtils {
    public static int getRandomBgResId(int postion) {
        int lucky = postion %2;
        return ThemeHelper.getResourceID("drawable", "postline_bg" + lucky);
    }
}
