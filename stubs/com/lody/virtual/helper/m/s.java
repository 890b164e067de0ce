// Stand-in for the virtual-space engine's log helper VLog (shrunk name com.lody.virtual.helper.m.s):
// a tag, a message and optional String.format arguments to the Android log.
package com.lody.virtual.helper.m;

import android.util.Log;

public final class s {

    private s() {
    }

    /** d(tag, msg, args) */
    public static void a(String tag, String msg, Object... args) {
        Log.d(tag, format(msg, args));
    }

    /** i(tag, msg, args) */
    public static void f(String tag, String msg, Object... args) {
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
