// Stand-in for the virtual-space engine's (VirtualApp) BuildCompat, com.lody.virtual.helper.k.d_2 (shrunk names):
// k() isQ, whether the system is Android 10 (API 29) or later.
package com.lody.virtual.helper.k;

import android.os.Build;

public class d_2 {

    private d_2() {
    }

    public static boolean k() {
        return Build.VERSION.SDK_INT >= 29;
    }
}
