/*
 * Shared UI helpers: one static AndroidDeferredManager, a Handler on the main looper that runs
 * posted work on the UI thread whatever thread posts it, and a dp-to-pixel conversion.
 */
package app.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import org.jdeferred.android.AndroidDeferredManager;

public class UiHelper {

    private static final AndroidDeferredManager deferredManager = new AndroidDeferredManager();

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static AndroidDeferredManager getDeferredManager() {
        return deferredManager;
    }

    public static int dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // The cast truncates: at density 1.5, 3 dp gives 4.5 and the method returns 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    public static void runOnMain(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static void runDelayed(long delayMillis, Runnable runnable) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    public static void sleep(long millis) {
        try {
            // An interrupt is printed and swallowed, so the thread's interrupted flag stays
            // cleared after the early return.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
