// Stand-in for the virtual-space engine's (VirtualApp) PermissionCompat, com.lody.virtual.helper.k.q (shrunk names):
// d(info) isCheckPermissionRequired, a(permissions, isExt) checkPermissions, e(grantResults) isRequestGranted.
// In this stand-in a virtual app is started as its own package (see client.k.f_2), so it holds its own runtime
// permissions and the host needs none of them on its behalf: d() answers false.
package com.lody.virtual.helper.k;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.lody.virtual.client.f.g_2;

public class q {

    private q() {
    }

    /** Whether the host must hold the app's runtime permissions before launching it: never here. */
    public static boolean d(ApplicationInfo info) {
        return false;
    }

    /** Whether the host already holds every one of permissions. */
    public static boolean a(String[] permissions, boolean isExt) {
        if (permissions == null || Build.VERSION.SDK_INT < 23) {
            return true;
        }
        Context context = g_2.h().getContext();
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Whether every result of a permission request is a grant. */
    public static boolean e(int[] grantResults) {
        if (grantResults == null) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
