// Stand-in for the virtual-space engine's (VirtualApp) PermissionCompat. In this stand-in a virtual app is started
// as its own package (see client.ipc.VActivityManager), so it holds its own runtime permissions and the host needs
// none of them on its behalf: isCheckPermissionRequired answers false.
package com.lody.virtual.helper.compat;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.lody.virtual.client.core.VirtualCore;

public class PermissionCompat {

    private PermissionCompat() {
    }

    /** Whether the host must hold the app's runtime permissions before launching it: never here. */
    public static boolean isCheckPermissionRequired(ApplicationInfo info) {
        return false;
    }

    /** Whether the host already holds every one of permissions. */
    public static boolean checkPermissions(String[] permissions, boolean isExt) {
        if (permissions == null || Build.VERSION.SDK_INT < 23) {
            return true;
        }
        Context context = VirtualCore.get().getContext();
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Whether every result of a permission request is a grant. */
    public static boolean isRequestGranted(int[] grantResults) {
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
