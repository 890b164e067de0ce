// Stand-in for the utilcode library's SizeUtils.
package com.blankj.utilcode.util;

import app.core.AppContextHolder;

public final class SizeUtils {

    private SizeUtils() {
    }

    /** Rounded. */
    public static int dp2px(float dpValue) {
        float scale = AppContextHolder.INSTANCE.getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
