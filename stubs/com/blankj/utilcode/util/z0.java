// Stand-in for the utilcode library's ScreenUtils (shrunk name z0; the callers of the unshrunk name
// ScreenUtils point here too).
package com.blankj.utilcode.util;

import app.core.AppContextHolder;

public final class z0 {

    private z0() {
    }

    /** getScreenWidth, in pixels */
    public static int g() {
        return AppContextHolder.INSTANCE.getContext().getResources().getDisplayMetrics().widthPixels;
    }
}
