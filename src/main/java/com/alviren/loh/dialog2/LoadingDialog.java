package com.alviren.loh.dialog2;

import android.app.Dialog;
import android.content.Context;

import com.ixridex.hw.R;

/**
 * A spinner shown while work runs; it cannot be cancelled by the user, its owner dismisses it.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.MyDialog);
        setContentView(R.layout.lol_dialog_loading);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
