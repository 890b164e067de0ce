package com.alviren.loh.load.helper.callback;

import android.content.Context;
import android.view.View;

/**
 * One state a LoadLayout can show (loading, error, empty, success): its layout, and what a tap
 * on it does. Registered instances are prototypes; each LoadLayout works on its own copy.
 */
public abstract class LoadCallback implements Cloneable {
    private View rootView;
    private Context context;
    private OnReloadListener onReloadListener;

    public LoadCallback() {
    }

    protected LoadCallback(View view, Context context, OnReloadListener onReloadListener) {
        this.rootView = view;
        this.context = context;
        this.onReloadListener = onReloadListener;
    }

    public LoadCallback setCallback(View view, Context context, OnReloadListener onReloadListener) {
        this.rootView = view;
        this.context = context;
        this.onReloadListener = onReloadListener;
        return this;
    }

    /**
     * The state's view, inflated on first use. A tap on it reloads unless onReloadEvent takes it.
     */
    public View getRootView() {
        if (rootView == null) {
            rootView = View.inflate(context, onCreateView(), null);
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onReloadEvent(context, rootView)) {
                        return;
                    }
                    if (onReloadListener != null) {
                        onReloadListener.onReload(v);
                    }
                }
            });
        }
        return rootView;
    }

    /**
     * Whether the success content stays visible under this state.
     */
    public boolean getSuccessVisible() {
        return false;
    }

    /**
     * Returns true to swallow a tap instead of reloading.
     */
    protected boolean onReloadEvent(Context context, View view) {
        return false;
    }

    public LoadCallback copy() {
        try {
            LoadCallback copy = (LoadCallback) clone();
            copy.rootView = null;
            copy.context = null;
            copy.onReloadListener = null;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    protected abstract int onCreateView();

    public interface OnReloadListener {
        void onReload(View v);
    }
}
