// Stand-in for the virtual-space engine's (VirtualApp) VActivityManager, com.lody.virtual.client.k.f_2 (shrunk names):
// j() get, K(userId, packageName) launchApp. With no engine to run the app inside, a launch starts the package's own
// launch intent (PackageManager.getLaunchIntentForPackage, else an ACTION_MAIN/LAUNCHER intent for the package).
package com.lody.virtual.client.k;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.lody.virtual.client.f.g_2;
import com.lody.virtual.remote.InstalledAppInfo;

public class f_2 {

    private static final f_2 INSTANCE = new f_2();

    private f_2() {
    }

    /** VActivityManager.get() */
    public static f_2 j() {
        return INSTANCE;
    }

    /** launchApp: false when the package is not installed for userId in the virtual space or nothing can be started. */
    public boolean K(int userId, String packageName) {
        InstalledAppInfo info = g_2.h().t(packageName, 0);
        if (info == null) {
            return false;
        }
        boolean installedForUser = false;
        for (int user : info.d()) {
            if (user == userId) {
                installedForUser = true;
                break;
            }
        }
        if (!installedForUser) {
            return false;
        }
        Context context = g_2.h().getContext();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setPackage(packageName);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            e.printStackTrace();
            return false;
        }
    }
}
