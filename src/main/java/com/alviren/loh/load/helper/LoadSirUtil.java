/*
 * Sets up the app's shared loading, error and empty layouts and detaches a screen's content view
 * so it can be wrapped with those states. register accepts an Activity, whose content is the first
 * child of the android.R.id.content frame, or a View, whose parent and position in that parent are
 * looked up. It then removes that view from its parent and passes context, parent, view and index
 * to LoadTarget. isMainThread reports whether the caller runs on the main looper.
 */
package com.alviren.loh.load.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.alviren.loh.ui.load.core.LoadSir;
import com.alviren.loh.ui.load.core.LoadTarget;
import com.alviren.loh.ui.load.view.EmptyLayout;
import com.alviren.loh.ui.load.view.ErrorLayout;
import com.alviren.loh.ui.load.view.LoadingLayout;

public class LoadSirUtil {
    /**
     * Static, so it lasts as long as the class; read and written only inside the synchronized
     * initDefaultCallbacks, so two threads cannot both register the callbacks.
     */
    private static boolean defaultCallbacksApplied;

    /**
     * Registers the loading, error and empty layouts on LoadSir.getInstance(), once per process.
     * The Application calls it at start, before any screen registers with LoadSir.
     */
    public static synchronized void initDefaultCallbacks() {
        if (defaultCallbacksApplied) {
            return;
        }
        LoadSir.builder()
                .addCallback(new LoadingLayout())
                .addCallback(new ErrorLayout())
                .addCallback(new EmptyLayout())
                .apply();
        defaultCallbacksApplied = true;
    }

    public static LoadTarget register(Object object) {
        Context context;
        ViewGroup contentParent;
        int childCount;

        if (object instanceof Activity) {
            Activity activity = (Activity) object;
            context = activity;
            contentParent = activity.findViewById(android.R.id.content);
        } else if (object instanceof View) {
            // A View not yet attached has a null parent; then childCount is 0, index stays 0,
            // nothing is removed and LoadTarget receives a null parent.
            contentParent = (ViewGroup) ((View) object).getParent();
            context = ((View) object).getContext();
        } else {
            throw new IllegalArgumentException("The target must be within Activity, Fragment, View.");
        }

        childCount = contentParent == null ? 0 : contentParent.getChildCount();
        int index = 0;
        View oldContent = null;

        if (object instanceof View) {
            oldContent = (View) object;
            // The index records the slot the view held, so a replacement can be put back in the
            // same position among its siblings; if the view is not found, index stays 0.
            for (int i = 0; i < childCount; i++) {
                if (contentParent.getChildAt(i) == oldContent) {
                    index = i;
                    break;
                }
            }
        } else {
            if (contentParent != null) {
                // For an Activity the content view is taken as the first child, and index stays 0.
                oldContent = contentParent.getChildAt(0);
            }
        }

        // An Activity with no content frame or an empty one ends up here and throws.
        if (oldContent == null) {
            throw new IllegalArgumentException(String.format("enexpected error when register LoadSir in %s",
                    object.getClass().getSimpleName()));
        }

        if (contentParent != null) {
            // The view is detached first because an Android view can have only one parent; adding
            // it to a new container while still attached throws IllegalStateException.
            contentParent.removeView(oldContent);
        }

        return new LoadTarget(context, contentParent, oldContent, index);
    }


    /**
     * Check if it is the main thread
     *
     * @return 是否是主线程
     */
    public static boolean isMainThread() {
        // Looper.myLooper() is null on a thread without a looper, so such threads report false.
        return (Looper.myLooper() == Looper.getMainLooper());
    }
}
