/*
 * Wraps an existing content view as the success state and only toggles its visibility, so it stays
 * laid out (INVISIBLE, not GONE) while another state is shown.
 */
package com.alviren.loh.load.helper.callback;

import android.content.Context;
import android.view.View;

/**
 * The registered target's own content, shown when loading has succeeded.
 */
public class SuccessCallback extends LoadCallback {

    /**
     * The view is given here, so getRootView returns it rather than inflating onCreateView's
     * resource.
     */
    public SuccessCallback(View view, Context context, OnReloadListener onReloadListener) {
        super(view, context, onReloadListener);
    }

    @Override
    protected int onCreateView() {
        return 0;
    }

    public void hide() {
        getRootView().setVisibility(View.INVISIBLE);
    }

    public void show() {
        getRootView().setVisibility(View.VISIBLE);
    }

    public void showWithCallback(boolean successVisible) {
        getRootView().setVisibility(successVisible ? View.VISIBLE : View.INVISIBLE);
    }
}
