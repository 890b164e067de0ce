// Stand-in for the utilcode library's RomUtils (shrunk name v0).
package com.blankj.utilcode.util;

import android.os.Build;

public final class v0 {

    private v0() {
    }

    /** isXiaomi: the device's brand or maker is Xiaomi (MIUI) */
    public static boolean B() {
        return is("xiaomi", Build.BRAND) || is("xiaomi", Build.MANUFACTURER);
    }

    private static boolean is(String name, String value) {
        return value != null && value.toLowerCase().contains(name);
    }
}
