/*
 * Shows the VIP expiry tip through one static Dialog: show builds a new one only when none is
 * showing, and dismiss closes it and clears the field so the next show builds afresh on the
 * current activity.
 */
package com.alviren.loh.dialog2;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.ixridex.hw.R;

import app.store.UserSession;

/**
 * Tip that the VIP membership ends soon, with the days left. One dialog at a time.
 */
public class TipRouter {
    private static Dialog dialog;

    public static void show(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The dialog can be cancelled with back, which leaves the field set but not showing; such
        // a dialog is replaced, not reused, so the days are read again.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        // The days left come from UserSession each time a dialog is built; a value of 3 gives the
        // text with 3 days.
        dialog = new Dialog(activity, R.style.MyDialog);
        dialog.setContentView(R.layout.lol_dialog_router_tip);
        ((TextView) dialog.findViewById(R.id.tv_router_title)).setText("VIP即将到期");
        ((TextView) dialog.findViewById(R.id.tv_router_content)).setText(
                "您的VIP会员还有" + UserSession.getInstance().getVipRemainingDays() + "天到期");
        dialog.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Clearing the field lets go of the activity the dialog was built on.
            dialog = null;
        }
    }
}
