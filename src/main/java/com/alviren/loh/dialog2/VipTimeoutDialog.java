/*
 * Asks the user to confirm going to another page through a single static dialog. show builds it
 * once and shows it only when it is not already showing. The confirm button opens
 * PageNavigator.openNothing and closes, and the cancel button just closes.
 */
package com.alviren.loh.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.alviren.loh.util.PageNavigator;
import com.ixridex.hw.R;

public class VipTimeoutDialog extends Dialog {

    /**
     * One shared instance kept outside DialogManager; dismissDialog() and a cancel (back press)
     * clear it so the next show() builds a new dialog with the new context.
     */
    private static VipTimeoutDialog instance;

    /**
     * Layout and listeners are set up here rather than in onCreate, so findViewById works in
     * bindListeners as soon as the dialog is built.
     */
    public VipTimeoutDialog(Context context) {
        super(context, R.style.MyDialog);
        setLayoutView();
        initViews();
        bindListeners();
    }

    public static void dismissDialog(){
        if (instance != null) {
            instance.dismiss();
            instance = null;
        }
    }

    public static void show(Context context) {
        if (instance == null) {
            instance = new VipTimeoutDialog(context);
        }
        // The isShowing check stops repeated show calls from reshowing a dialog that is already on
        // screen.
        if (!instance.isShowing()) {
            instance.show();
        }
    }

    public void bindListeners() {
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                instance = null;
            }
        });

        findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.openNothing(getContext());
                dismissDialog();
            }
        });

        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
    }

    public void initViews() {
    }

    public void setLayoutView() {
        setContentView(R.layout.dialog_vip_timeout);
    }


}
