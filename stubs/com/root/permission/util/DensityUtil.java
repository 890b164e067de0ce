// Stand-in for the com.root.permission library's util.DensityUtil.
package com.root.permission.util;

import android.content.Context;

public final class DensityUtil {

    private DensityUtil() {
    }

    /** dp to pixels, rounded */
    public static int dp2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
