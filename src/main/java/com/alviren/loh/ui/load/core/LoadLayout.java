/*
 * Keeps one instance per state class and shows one state at a time. The success view is added
 * first, at child index 0, and is only made visible or invisible; another state's view is added as
 * a second child at index 1 and replaced on each switch. setupSuccessLayout must run before any
 * state is shown, because showCallbackView reads the stored SuccessCallback. Requests made off the
 * main thread are posted to the view.
 */
package com.alviren.loh.ui.load.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alviren.loh.load.helper.LoadSirUtil;
import com.alviren.loh.load.helper.callback.LoadCallback;
import com.alviren.loh.load.helper.callback.SuccessCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the target's content (the success state) and shows one other state's view above it at a
 * time.
 */
public class LoadLayout extends FrameLayout {
    private static final int CALLBACK_CUSTOM_INDEX = 1;
    /**
     * Keyed by class; addCallback keeps the first instance for a class and ignores any later one.
     */
    private final Map<Class<? extends LoadCallback>, LoadCallback> callbacks = new HashMap<>();
    private final Context context;
    private final LoadCallback.OnReloadListener onReloadListener;
    private Class<? extends LoadCallback> preCallback;
    private Class<? extends LoadCallback> curCallback;

    public LoadLayout(Context context, LoadCallback.OnReloadListener onReloadListener) {
        super(context);
        this.context = context;
        this.onReloadListener = onReloadListener;
    }

    public void setupSuccessLayout(LoadCallback callback) {
        addCallback(callback);
        View successView = callback.getRootView();
        successView.setVisibility(View.INVISIBLE);
        addView(successView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // preCallback stays null, so the first showCallback(SuccessCallback.class) still goes
        // through.
        curCallback = SuccessCallback.class;
    }

    public void setupCallback(LoadCallback callback) {
        // Each layout works on its own copy of the registered prototype, with no view yet, so
        // getRootView inflates it with this layout's context and reload listener.
        LoadCallback copy = callback.copy();
        copy.setCallback(null, context, onReloadListener);
        addCallback(copy);
    }

    public void addCallback(LoadCallback callback) {
        if (!callbacks.containsKey(callback.getClass())) {
            callbacks.put(callback.getClass(), callback);
        }
    }

    /**
     * Shows the state registered under this class; from another thread the change is posted.
     */
    public void showCallback(final Class<? extends LoadCallback> callback) {
        // Checked on the calling thread, so an unregistered class throws here even when the switch
        // itself is posted.
        checkCallbackExist(callback);
        if (LoadSirUtil.isMainThread()) {
            showCallbackView(callback);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    showCallbackView(callback);
                }
            });
        }
    }

    public Class<? extends LoadCallback> getCurrentCallback() {
        return curCallback;
    }

    private void showCallbackView(Class<? extends LoadCallback> status) {
        // Asking for the state that is already shown does nothing.
        if (preCallback == status) {
            return;
        }
        // Only index 1 can hold a state view; the success view at index 0 stays.
        if (getChildCount() > 1) {
            removeViewAt(CALLBACK_CUSTOM_INDEX);
        }
        SuccessCallback successCallback = (SuccessCallback) callbacks.get(SuccessCallback.class);
        if (status == SuccessCallback.class) {
            successCallback.show();
        } else {
            LoadCallback target = callbacks.get(status);
            successCallback.showWithCallback(target.getSuccessVisible());
            View rootView = target.getRootView();
            // A view that still has a parent cannot be added again, so it is detached first.
            if (rootView.getParent() instanceof ViewGroup) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
            addView(rootView);
        }
        preCallback = status;
        curCallback = status;
    }

    public void setCallBack(Class<? extends LoadCallback> callback, CallbackListener listener) {
        if (listener == null) {
            return;
        }
        checkCallbackExist(callback);
        // getRootView inflates the view here if the state has never been shown.
        listener.order(context, callbacks.get(callback).getRootView());
    }

    private void checkCallbackExist(Class<? extends LoadCallback> callback) {
        if (!callbacks.containsKey(callback)) {
            throw new IllegalArgumentException(String.format("The Callback (%s) is nonexistent.",
                    callback.getSimpleName()));
        }
    }
}
