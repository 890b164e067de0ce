// Stand-in for the virtual-space engine's (VirtualApp) record of an installed app, com.lody.virtual.remote.InstalledAppInfo
// (its package name, version name and code, the users it is installed for, its ApplicationInfo). Made by the stand-in
// VirtualCore (client.core.VirtualCore) from the record it keeps under the app's files dir.
package com.lody.virtual.remote;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.lody.virtual.client.core.VirtualCore;

import java.io.File;

public class InstalledAppInfo {

    public final String packageName;
    /** "" when the archive did not tell. */
    public final String versionName;
    /** 0 when the archive did not tell. */
    public final int versionCode;
    /** The copied archive inside the virtual space. */
    public final String apkPath;
    private final int[] users;

    public InstalledAppInfo(String packageName, String versionName, int versionCode, String apkPath, int[] users) {
        this.packageName = packageName;
        this.versionName = versionName == null ? "" : versionName;
        this.versionCode = versionCode;
        this.apkPath = apkPath;
        this.users = users;
    }

    public int[] getInstalledUsers() {
        return users.clone();
    }

    /** The app's ApplicationInfo as seen inside the virtual space of userId: code in the copied archive, data under the user's dir. */
    public ApplicationInfo getApplicationInfo(int userId) {
        VirtualCore core = VirtualCore.get();
        Context context = core.getContext();
        ApplicationInfo info = null;
        PackageInfo pkg = VirtualCore.readArchive(context.getPackageManager(), apkPath);
        if (pkg != null && pkg.applicationInfo != null) {
            info = pkg.applicationInfo;
        }
        if (info == null) {
            info = new ApplicationInfo();
            info.packageName = packageName;
            info.flags = ApplicationInfo.FLAG_HAS_CODE;
        }
        info.sourceDir = apkPath;
        info.publicSourceDir = apkPath;
        File dataDir = core.getUserDataDir(userId, packageName);
        info.dataDir = dataDir.getAbsolutePath();
        return info;
    }
}
