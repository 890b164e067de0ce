// Stand-in for the virtual-space engine's (VirtualApp) VPackageManager, com.lody.virtual.client.k.l (shrunk names):
// d() get, i(packageName) the dangerous permissions the installed app asks for, read from its copied archive.
package com.lody.virtual.client.k;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import com.lody.virtual.client.f.g_2;
import com.lody.virtual.remote.InstalledAppInfo;

import java.util.ArrayList;
import java.util.List;

public class l {

    private static final l INSTANCE = new l();

    private l() {
    }

    /** VPackageManager.get() */
    public static l d() {
        return INSTANCE;
    }

    /** getDangrousPermissions: empty when the app is not installed or its archive asks for none. */
    public String[] i(String packageName) {
        InstalledAppInfo info = g_2.h().t(packageName, 0);
        if (info == null) {
            return new String[0];
        }
        PackageManager pm = g_2.h().getContext().getPackageManager();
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
