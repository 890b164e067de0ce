// Stand-in for the utilcode library's ToastUtils (shrunk name j1; the callers of the unshrunk name
// ToastUtils point here too): toasts shown on the main thread from any thread.
package com.blankj.utilcode.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import app.core.AppContextHolder;

public final class j1 {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private j1() {
    }

    /** showShort */
    public static void H(CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    /** showLong */
    public static void D(CharSequence text) {
        show(text, Toast.LENGTH_LONG);
    }

    private static void show(final CharSequence text, final int duration) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppContextHolder.INSTANCE.getContext(), text == null ? "null" : text, duration).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MAIN.post(r);
        }
    }
}
