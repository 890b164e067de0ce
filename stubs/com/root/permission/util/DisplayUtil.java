// Stand-in for the com.root.permission library's util.DisplayUtil (its dp2px is DensityUtil's).
package com.root.permission.util;

import android.content.Context;

public final class DisplayUtil {

    private DisplayUtil() {
    }

    /** dp to pixels, rounded */
    public static int dp2px(Context context, float dpValue) {
        return DensityUtil.dp2px(context, dpValue);
    }
}
