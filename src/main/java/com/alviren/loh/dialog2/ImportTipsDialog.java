/*
 * Tips dialog kept as one static instance. showTips builds a new one when none exists or the
 * stored one has a different base context, then shows it if hidden. dismissTips closes and forgets
 * it.
 */
package com.alviren.loh.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import com.ixridex.hw.R;

public class ImportTipsDialog extends Dialog {
    private static ImportTipsDialog instance;

    public ImportTipsDialog(Context context) {
        super(context, R.style.MyDialog);
        initLayout();
        initExtra();
    }

    public static void dismissTips() {
        if (instance != null) {
            instance.dismiss();
            instance = null;
        }
    }

    public static void showTips(Context context) {
        // The cast relies on Dialog wrapping the given context in a ContextWrapper, so
        // getBaseContext is the context originally passed.
        if (instance == null || ((ContextWrapper) instance.getContext()).getBaseContext() != context) {
            instance = new ImportTipsDialog(context);
        }
        if (!instance.isShowing()) {
            instance.show();
        }
    }

    public void initExtra() {
    }

    public void initLayout() {
        setContentView(R.layout.dialog_import_tips);
    }

    public void setOnSureClickListener(View.OnClickListener listener) {
        View button = findViewById(R.id.tv_sure);
        button.setOnClickListener(listener);
    }

}
