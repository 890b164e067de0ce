/*
 * A load-state callback whose view is the error-state layout resource.
 */
package com.alviren.loh.ui.load.view;

import com.alviren.loh.load.helper.callback.LoadCallback;
import com.ixridex.hw.R;

public class ErrorLayout extends LoadCallback {


    @Override
    protected int onCreateView() {
        return R.layout.lol_layout_error;
    }


}
