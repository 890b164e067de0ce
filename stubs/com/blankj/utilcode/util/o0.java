// Stand-in for the utilcode library's PathUtils (shrunk name o0).
package com.blankj.utilcode.util;

import app.core.AppContextHolder;

public final class o0 {

    private o0() {
    }

    /** getInternalAppDataPath: the app's private data folder (/data/user/0/<package>) */
    public static String H() {
        return AppContextHolder.INSTANCE.getContext().getApplicationInfo().dataDir;
    }
}
