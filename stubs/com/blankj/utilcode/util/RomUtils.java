// Stand-in for the utilcode library's RomUtils.
package com.blankj.utilcode.util;

import android.os.Build;

public final class RomUtils {

    private RomUtils() {
    }

    /** The device's brand or maker is Xiaomi (MIUI). */
    public static boolean isXiaomi() {
        return is("xiaomi", Build.BRAND) || is("xiaomi", Build.MANUFACTURER);
    }

    private static boolean is(String name, String value) {
        return value != null && value.toLowerCase().contains(name);
    }
}
