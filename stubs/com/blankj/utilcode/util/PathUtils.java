// Stand-in for the utilcode library's PathUtils.
package com.blankj.utilcode.util;

import app.core.AppContextHolder;

public final class PathUtils {

    private PathUtils() {
    }

    /** The app's private data folder (/data/user/0/<package>). */
    public static String getInternalAppDataPath() {
        return AppContextHolder.INSTANCE.getContext().getApplicationInfo().dataDir;
    }
}
