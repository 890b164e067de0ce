/*
 * A bare LinearLayout that can only be built from code.
 */
package com.alviren.loh.ui.view;

import android.content.Context;
import android.widget.LinearLayout;

public class DownLoadView extends LinearLayout {

    public DownLoadView(Context context) {
        super(context);
    }

}
