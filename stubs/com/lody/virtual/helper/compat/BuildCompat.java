// Stand-in for the virtual-space engine's (VirtualApp) BuildCompat: isQ(), whether the system is Android 10
// (API 29) or later.
package com.lody.virtual.helper.compat;

import android.os.Build;

public class BuildCompat {

    private BuildCompat() {
    }

    public static boolean isQ() {
        return Build.VERSION.SDK_INT >= 29;
    }
}
