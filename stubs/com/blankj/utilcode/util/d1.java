// Stand-in for the utilcode library's SizeUtils (shrunk name d1; the callers of the unshrunk name
// SizeUtils point here too).
package com.blankj.utilcode.util;

import app.core.AppContextHolder;

public final class d1 {

    private d1() {
    }

    /** dp2px, rounded */
    public static int b(float dpValue) {
        float scale = AppContextHolder.INSTANCE.getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
