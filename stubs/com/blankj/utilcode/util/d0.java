// Stand-in for the utilcode library's GsonUtils (shrunk name d0): hands on to Gson.
package com.blankj.utilcode.util;

import com.google.gson.Gson;

public final class d0 {

    private static final Gson GSON = new Gson();

    private d0() {
    }

    /** toJson(Object) */
    public static String v(Object object) {
        return GSON.toJson(object);
    }
}
