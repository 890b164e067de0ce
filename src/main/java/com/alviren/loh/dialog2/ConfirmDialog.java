/*
 * Yes/no confirmation dialog that forwards both button taps to one
 * DialogInterface.OnClickListener. The which argument carries the tapped button's view id (tv_sure
 * or tv_cancel) rather than the BUTTON_ constants. The dialog never dismisses itself, so the
 * listener has to, as AppManageDialog does.
 */
package com.alviren.loh.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.alviren.yl.R;

public class ConfirmDialog extends Dialog {
    private final DialogInterface.OnClickListener listener;
    private TextView sureButton;
    private TextView cancelButton;

    public ConfirmDialog(@NonNull Context context, DialogInterface.OnClickListener listener) {
        super(context);
        this.listener = listener;
    }

    private void initData() {

    }

    private void setupWindow() {
        // Centers the window with no padding and a transparent decor background, then re-applies
        // the attributes it read.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        getWindow().setGravity(Gravity.CENTER);
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().getDecorView().setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
        getWindow().setAttributes(attributes);
    }

    private void bindListeners() {
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        // listener is used without a null check, so the constructor needs a non-null listener.
        sureButton.setOnClickListener(v -> listener.onClick(ConfirmDialog.this, com.ixridex.hw.R.id.tv_sure));
        cancelButton.setOnClickListener(v -> listener.onClick(ConfirmDialog.this, com.ixridex.hw.R.id.tv_cancel));
    }

    private void initViews() {
        setContentView(com.ixridex.hw.R.layout.lol_dialog_del);
        sureButton = findViewById(com.ixridex.hw.R.id.tv_sure);
        cancelButton = findViewById(com.ixridex.hw.R.id.tv_cancel);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not cancelable, so back press does nothing and only the two buttons lead anywhere.
        setCancelable(false);
        setupWindow();
        initViews();
        initData();
        bindListeners();
    }
}
