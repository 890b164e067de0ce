// Stand-in for the utilcode library's LogUtils: joins its arguments into one line of the Android log.
package com.blankj.utilcode.util;

import android.util.Log;

public final class LogUtils {

    private static final String TAG = "LogUtils";

    private LogUtils() {
    }

    public static void d(Object... contents) {
        Log.d(TAG, join(contents));
    }

    public static void i(Object... contents) {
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
