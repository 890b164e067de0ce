/*
 * Shared helpers for Android UI code: one AndroidDeferredManager for background work, a Handler
 * bound to the main looper for posting work to the UI thread, dp-to-pixel conversion and an
 * interrupt-aware sleep.
 */
package com.alviren.loh.install;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;

import org.jdeferred.android.AndroidDeferredManager;

public class UiUtils {
    private static final AndroidDeferredManager deferredManager = new AndroidDeferredManager();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static AndroidDeferredManager getDeferredManager() {
        return deferredManager;
    }

    /**
     * dp转px
     *
     * @param context  context
     * @param dipValue dp值
     * @return px值
     */
    public static int dpToPx(Context context, int dipValue) {
        // The float result is truncated, not rounded: 3 dp at density 1.33 gives 3.99, which is
        // returned as 3.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue,
                context.getResources().getDisplayMetrics());
    }

    public static void runOnMainThread(Runnable r) {
        mainHandler.post(r);
    }

    public static void runOnMainThreadDelayed(long delayed, Runnable r) {
        mainHandler.postDelayed(r, delayed);
    }

    public static void sleep(long mseconds) {
        try {
            Thread.sleep(mseconds);
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag that the caught exception cleared, so callers can still
            // see the interrupt.
            Thread.currentThread().interrupt();
        }
    }
}
