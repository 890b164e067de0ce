// Stand-in for the virtual-space engine's (VirtualApp) VActivityManager: launchApp(userId, packageName). With no
// engine to run the app inside, a launch starts the package's own launch intent
// (PackageManager.getLaunchIntentForPackage, else an ACTION_MAIN/LAUNCHER intent for the package).
package com.lody.virtual.client.ipc;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.lody.virtual.client.core.VirtualCore;
import com.lody.virtual.remote.InstalledAppInfo;

public class VActivityManager {

    private static final VActivityManager INSTANCE = new VActivityManager();

    private VActivityManager() {
    }

    public static VActivityManager get() {
        return INSTANCE;
    }

    /** False when the package is not installed for userId in the virtual space or nothing can be started. */
    public boolean launchApp(int userId, String packageName) {
        InstalledAppInfo info = VirtualCore.get().getInstalledAppInfo(packageName, 0);
        if (info == null) {
            return false;
        }
        boolean installedForUser = false;
        for (int user : info.getInstalledUsers()) {
            if (user == userId) {
                installedForUser = true;
                break;
            }
        }
        if (!installedForUser) {
            return false;
        }
        Context context = VirtualCore.get().getContext();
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
