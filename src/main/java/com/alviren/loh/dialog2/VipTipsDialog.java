/*
 * Shows a non-cancelable, centered tip dialog owned by DialogManager. Its confirm button opens
 * PageNavigator.openNothing, and both buttons close it through DialogManager.dismissVipDialog,
 * which also clears the manager's held instance.
 */
package com.alviren.loh.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.alviren.loh.dialog.DialogManager;
import com.alviren.loh.util.PageNavigator;
import com.ixridex.hw.R;

public class VipTipsDialog extends Dialog {

    public VipTipsDialog(@NonNull Context context) {
        super(context);
    }

    private void initExtras() {
    }

    /**
     * Centers the window and removes the decor padding and background so the layout's own
     * background is what shows.
     */
    private void setupWindow() {
        Window w = getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        w.setGravity(Gravity.CENTER);
        w.getDecorView().setPadding(0, 0, 0, 0);
        w.getDecorView().setBackgroundColor(getContext().getResources().getColor(com.alviren.yl.R.color.transparent));
        w.setAttributes(lp);
    }


    private void bindListeners() {
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through DialogManager rather than dismiss(), so the next showVipDialog
                // builds a new dialog.
                DialogManager.INSTANCE.dismissVipDialog();
            }
        });

        findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.openNothing(getContext());
                DialogManager.INSTANCE.dismissVipDialog();
            }
        });
    }

    private void setLayoutView() {
        setContentView(R.layout.lol_dialog_vip_tips);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        setupWindow();
        // The layout is set before bindListeners, which needs the layout's buttons to be found.
        setLayoutView();
        initExtras();
        bindListeners();
    }

}
