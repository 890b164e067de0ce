/*
 * Checks an installed package's flags for a system app or an updated system app. A null package or
 * a null application info counts as not a system app.
 */
package com.alviren.loh.va.helper;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

public class PackageUtils {

    /**
     * A system app or an update of one.
     */
    public static boolean isSystemApplication(PackageInfo packageInfo) {
        if (packageInfo == null || packageInfo.applicationInfo == null) {
            return false;
        }
        int flags = packageInfo.applicationInfo.flags;
        return (flags & ApplicationInfo.FLAG_SYSTEM) != 0
                || (flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
    }
}
