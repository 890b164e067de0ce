// Stand-in for the virtual-space engine's (VirtualApp) record of an installed app, com.lody.virtual.remote.InstalledAppInfo
// (shrunk fields: a package name, h version name, i version code; d() the users it is installed for, c(userId) its
// ApplicationInfo). Made by the stand-in VirtualCore (client.f.g_2) from the record it keeps under the app's files dir.
package com.lody.virtual.remote;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.lody.virtual.client.f.g_2;

import java.io.File;

public class InstalledAppInfo {

    /** Package name. */
    public final String a;
    /** Version name, "" when the archive did not tell. */
    public final String h;
    /** Version code, 0 when the archive did not tell. */
    public final int i;
    /** The copied archive inside the virtual space. */
    public final String apkPath;
    private final int[] users;

    public InstalledAppInfo(String packageName, String versionName, int versionCode, String apkPath, int[] users) {
        this.a = packageName;
        this.h = versionName == null ? "" : versionName;
        this.i = versionCode;
        this.apkPath = apkPath;
        this.users = users;
    }

    /** The users the app is installed for. */
    public int[] d() {
        return users.clone();
    }

    /** The app's ApplicationInfo as seen inside the virtual space of userId: code in the copied archive, data under the user's dir. */
    public ApplicationInfo c(int userId) {
        g_2 core = g_2.h();
        Context context = core.getContext();
        ApplicationInfo info = null;
        PackageInfo pkg = g_2.readArchive(context.getPackageManager(), apkPath);
        if (pkg != null && pkg.applicationInfo != null) {
            info = pkg.applicationInfo;
        }
        if (info == null) {
            info = new ApplicationInfo();
            info.packageName = a;
            info.flags = ApplicationInfo.FLAG_HAS_CODE;
        }
        info.sourceDir = apkPath;
        info.publicSourceDir = apkPath;
        File dataDir = core.getUserDataDir(userId, a);
        info.dataDir = dataDir.getAbsolutePath();
        return info;
    }
}
