/*
 * A load-state callback that shows the loading layout. Its reload hook returns true for every tap,
 * and it keeps the default visibility of the success view.
 */
package com.alviren.loh.ui.load.view;

import android.content.Context;
import android.view.View;

import com.alviren.loh.load.helper.callback.LoadCallback;
import com.ixridex.hw.R;

public class LoadingLayout extends LoadCallback {


    @Override
    public boolean getSuccessVisible() {
        return super.getSuccessVisible();
    }

    @Override
    protected int onCreateView() {
        return R.layout.lol_layout_loading;
    }

    @Override
    protected boolean onReloadEvent(Context context, View view) {
        return true;
    }
}
