// Stand-in for the virtual-space engine's (VirtualApp) log helper VLog: a tag, a message and optional
// String.format arguments to the Android log.
package com.lody.virtual.helper.utils;

import android.util.Log;

public final class VLog {

    private VLog() {
    }

    public static void d(String tag, String msg, Object... args) {
        Log.d(tag, format(msg, args));
    }

    public static void i(String tag, String msg, Object... args) {
        Log.i(tag, format(msg, args));
    }

    private static String format(String msg, Object... args) {
        if (msg == null || args == null || args.length == 0) {
            return String.valueOf(msg);
        }
        try {
            return String.format(msg, args);
        } catch (RuntimeException e) {
            return msg;
        }
    }
}
