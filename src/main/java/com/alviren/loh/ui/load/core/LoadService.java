/*
 * Wraps a target's existing content in a LoadLayout that switches between the original content and
 * registered LoadCallback views. The constructor takes the target's context, content and layout
 * params. It installs that content as a SuccessCallback and inserts the LoadLayout into the parent
 * at the content's child index. It then registers the builder's callbacks and shows the default
 * one. Later show calls pick a callback by class, either directly or through the optional
 * Convertor.
 */
package com.alviren.loh.ui.load.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alviren.loh.load.helper.callback.LoadCallback;
import com.alviren.loh.load.helper.callback.SuccessCallback;

import java.util.List;

public class LoadService<T> {
    private LoadLayout loadLayout;
    private Convertor<T> convertor;

    LoadService(Convertor<T> convertor, LoadTarget loadTarget, LoadCallback.OnReloadListener onReloadListener, LoadSir.Builder builder) {
        this.convertor = convertor;

        Context context = loadTarget.getContext();
        final View oldContent = loadTarget.getOldContent();

        // Captured before anything changes, so the LoadLayout takes the content's place with the
        // same size and position rules.
        ViewGroup.LayoutParams oldLayoutParams = oldContent.getLayoutParams();
        //Create load layout.
        loadLayout = new LoadLayout(context, onReloadListener);

        //Add SuccessCallback as default.
        loadLayout.setupSuccessLayout(new SuccessCallback(oldContent, context, onReloadListener));

        // With no parent view the LoadLayout is not attached here, and the caller must place
        // getLoadLayout() or the result of wrapInLayout itself.
        if (loadTarget.getParentView() != null) {
            loadTarget.getParentView().addView(loadLayout, loadTarget.getChildIndex(), oldLayoutParams);
        }

        //Apply config.
        initConfig(builder);
    }


    /**
     * Callbacks are registered before the default is shown, so a default class that is one of the
     * builder's callbacks is already known to the layout when it is shown.
     */
    private void initConfig(LoadSir.Builder builder) {
        List<LoadCallback> callbacks = builder.getCallbacks();
        Class<? extends LoadCallback> defaultCallback = builder.getDefaultCallback();

        if (callbacks != null && callbacks.size() > 0) {
            for (LoadCallback callback : callbacks) {
                loadLayout.setupCallback(callback);
            }
        }

        if (defaultCallback != null) loadLayout.showCallback(defaultCallback);
    }

    /**
     * Return the current {@code Callback} class.
     */
    public Class<? extends LoadCallback> getCurrentCallback() {
        return loadLayout.getCurrentCallback();
    }

    public LoadLayout getLoadLayout() {
        return loadLayout;
    }

    /**
     * Moves the old content out of {@code viewGroup} and wraps it together
     * with the LoadLayout in a vertical LinearLayout.
     */
    public LinearLayout wrapInLayout(Context context, ViewGroup viewGroup, View oldContent) {
        LinearLayout wrapLayout = new LinearLayout(context);
        wrapLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        wrapLayout.setLayoutParams(params);
        // The content must leave viewGroup before it can be added to the wrapper, since a view
        // with a parent cannot be added elsewhere; the LoadLayout gets the same match-parent
        // params as the wrapper.
        viewGroup.removeView(oldContent);
        wrapLayout.addView(oldContent);
        wrapLayout.addView(loadLayout, params);
        return wrapLayout;
    }

    /**
     * Sets the new {@code Callback} to the LoadLayout.
     */
    public LoadService<T> setCallback(Class<? extends LoadCallback> callback, CallbackListener listener) {
        loadLayout.setCallBack(callback, listener);
        return this;
    }

    /**
     * Show {@code Callback} by {@code Class}.
     */
    public void showCallback(Class<? extends LoadCallback> callback) {
        loadLayout.showCallback(callback);
    }

    /**
     * Show the success view.
     */
    public void showSuccess() {
        loadLayout.showCallback(SuccessCallback.class);
    }

    /**
     * Uses the convertor to pick the callback to show for {@code resultCode}.
     */
    public void showByConvertor(T resultCode) {
        // A service registered without a convertor, for example through register(target,
        // listener), throws here when showByConvertor is called.
        if (convertor == null) throw new IllegalArgumentException("You haven't set the Convertor.");
        loadLayout.showCallback(convertor.convert(resultCode));
    }
}
