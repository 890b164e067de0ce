// Stand-in for the utilcode library's LogUtils (shrunk name i0; the callers of the unshrunk name
// LogUtils point here too): joins its arguments into one line of the Android log.
package com.blankj.utilcode.util;

import android.util.Log;

public final class i0 {

    private static final String TAG = "LogUtils";

    private i0() {
    }

    /** d(Object...) */
    public static void D(Object... contents) {
        Log.d(TAG, join(contents));
    }

    /** i(Object...) */
    public static void o(Object... contents) {
        Log.i(TAG, join(contents));
    }

    private static String join(Object... contents) {
        if (contents == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < contents.length; k++) {
            if (k > 0) {
                sb.append(' ');
            }
            sb.append(contents[k]);
        }
        return sb.toString();
    }
}
