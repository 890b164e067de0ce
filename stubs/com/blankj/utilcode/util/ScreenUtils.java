// Stand-in for the utilcode library's ScreenUtils.
package com.blankj.utilcode.util;

import app.core.AppContextHolder;

public final class ScreenUtils {

    private ScreenUtils() {
    }

    /** In pixels. */
    public static int getScreenWidth() {
        return AppContextHolder.INSTANCE.getContext().getResources().getDisplayMetrics().widthPixels;
    }
}
