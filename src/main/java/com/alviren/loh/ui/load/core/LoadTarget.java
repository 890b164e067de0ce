package com.alviren.loh.ui.load.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * What LoadSirUtil.register took out of the view tree: the content, its former parent (may be
 * null) and its index there.
 */
public class LoadTarget {
    private final Context context;
    private final ViewGroup parentView;
    private final View oldContent;
    private final int childIndex;

    public LoadTarget(Context context, ViewGroup parentView, View oldContent, int childIndex) {
        this.context = context;
        this.parentView = parentView;
        this.oldContent = oldContent;
        this.childIndex = childIndex;
    }

    public Context getContext() {
        return context;
    }

    public ViewGroup getParentView() {
        return parentView;
    }

    public View getOldContent() {
        return oldContent;
    }

    public int getChildIndex() {
        return childIndex;
    }
}
