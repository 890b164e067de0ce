// Stand-in for the virtual-space engine's (VirtualApp) VPackageManager: getDangrousPermissions(packageName), the
// dangerous permissions the installed app asks for, read from its copied archive.
package com.lody.virtual.client.ipc;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import com.lody.virtual.client.core.VirtualCore;
import com.lody.virtual.remote.InstalledAppInfo;

import java.util.ArrayList;
import java.util.List;

public class VPackageManager {

    private static final VPackageManager INSTANCE = new VPackageManager();

    private VPackageManager() {
    }

    public static VPackageManager get() {
        return INSTANCE;
    }

    /** Empty when the app is not installed or its archive asks for none. */
    public String[] getDangrousPermissions(String packageName) {
        InstalledAppInfo info = VirtualCore.get().getInstalledAppInfo(packageName, 0);
        if (info == null) {
            return new String[0];
        }
        PackageManager pm = VirtualCore.get().getContext().getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(info.apkPath, PackageManager.GET_PERMISSIONS);
        if (archive == null || archive.requestedPermissions == null) {
            return new String[0];
        }
        List<String> dangerous = new ArrayList<>();
        for (String permission : archive.requestedPermissions) {
            try {
                PermissionInfo permissionInfo = pm.getPermissionInfo(permission, 0);
                if ((permissionInfo.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS) {
                    dangerous.add(permission);
                }
            } catch (PackageManager.NameNotFoundException ignored) {
                // a permission the system does not define is not a runtime permission
            }
        }
        return dangerous.toArray(new String[0]);
    }
}
