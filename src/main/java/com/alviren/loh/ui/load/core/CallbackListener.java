package com.alviren.loh.ui.load.core;

import android.content.Context;
import android.view.View;

/**
 * Lets a caller change a state's view (texts, images) through LoadService.setCallback.
 */
public interface CallbackListener {
    void order(Context context, View view);
}
