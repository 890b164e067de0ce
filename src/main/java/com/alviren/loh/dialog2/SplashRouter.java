package com.alviren.loh.dialog2;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.alviren.loh.interval.UserIntervalManager;
import com.alviren.loh.util.PageNavigator;
import com.ixridex.hw.R;

import app.store.UserSession;

/**
 * Notice that the account is in use on another device. Confirming signs out here (session
 * cleared, heartbeat stopped) and opens the login page. One dialog at a time, however often the
 * heartbeat reports it.
 */
public class SplashRouter {
    private static Dialog dialog;

    public static void show(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new Dialog(activity, R.style.MyDialog);
        dialog.setContentView(R.layout.lol_dialog_router_tip);
        dialog.setCancelable(false);
        ((TextView) dialog.findViewById(R.id.tv_router_title)).setText("下线通知");
        ((TextView) dialog.findViewById(R.id.tv_router_content)).setText("您的账号已在其他设备登录，请重新登录");
        TextView sure = dialog.findViewById(R.id.tv_sure);
        sure.setText("重新登录");
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                UserIntervalManager.INSTANCE.destory();
                UserSession.getInstance().clearSession();
                PageNavigator.openLogin(activity);
            }
        });
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}
