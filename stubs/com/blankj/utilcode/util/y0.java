// Stand-in for the utilcode library's SPUtils (shrunk name y0; the callers of the unshrunk name
// SPUtils point here too): key/value settings kept in the app's default "spUtils" SharedPreferences.
package com.blankj.utilcode.util;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.AppContextHolder;

public final class y0 {

    private static y0 instance;

    private final SharedPreferences sp;

    private y0(SharedPreferences sp) {
        this.sp = sp;
    }

    /** getInstance() */
    public static synchronized y0 i() {
        if (instance == null) {
            Context context = AppContextHolder.INSTANCE.getContext();
            instance = new y0(context.getSharedPreferences("spUtils", Context.MODE_PRIVATE));
        }
        return instance;
    }

    /** getString(key), "" when absent */
    public String q(String key) {
        return sp.getString(key, "");
    }

    /** put(key, String) */
    public void B(String key, String value) {
        C(key, value, false);
    }

    /** put(key, String, isCommit) */
    public void C(String key, String value, boolean isCommit) {
        SharedPreferences.Editor editor = sp.edit().putString(key, value);
        if (isCommit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    /** getInt(key, defaultValue) */
    public int n(String key, int defaultValue) {
        return sp.getInt(key, defaultValue);
    }

    /** put(key, int) */
    public void x(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    /** getBoolean(key), false when absent */
    public boolean e(String key) {
        return f(key, false);
    }

    /** getBoolean(key, defaultValue) */
    public boolean f(String key, boolean defaultValue) {
        return sp.getBoolean(key, defaultValue);
    }

    /** put(key, boolean) */
    public void F(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }
}
