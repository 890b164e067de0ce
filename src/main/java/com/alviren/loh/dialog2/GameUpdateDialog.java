/*
 * Dialog that offers to update a game, skip the update, or close. It is kept as one static
 * instance shown through showGameUpdate. The game and the instance live in static fields, so a
 * later call reuses the existing dialog, with its first game, type and callback, until a cancel or
 * a qualifying dismiss clears it. Skipping starts the VPN for the game's package before closing.
 * Updating runs the ActionListener unless FileSizeUtils.isLowMemory is true. The close, skip and
 * update paths go through dismissAndRemember.
 */
package com.alviren.loh.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.cache.FileSizeUtils;

import com.blankj.utilcode.util.SPUtils;
import com.alviren.data.bean.GameInfo;
import com.alviren.loh.ui.widget.listener.ActionListener;
import com.alviren.loh.util.VpnStarter;
import com.alviren.yl.R;

public class GameUpdateDialog extends Dialog {
    private static GameInfo gameInfo;
    private CheckBox checkBox;
    private ImageView closeButton;
    private TextView noUpdateButton;
    private TextView upButton;
    private LinearLayout hintLayout;
    private TextView hintText;
    private ProgressBar progressBar;
    private LinearLayout installFailLayout;
    private LinearLayout allLayout;
    /**
     * Cleared by a cancel, or by dismissAndRemember when its visibility test passes. While set,
     * showGameUpdate re-shows it instead of building a new one.
     */
    private static GameUpdateDialog instance;
    /**
     * 1 hides the checkbox and the skip button, leaving only close and update.
     */
    private int type;
    private ActionListener callback;

    private GameUpdateDialog(@NonNull Context context, GameInfo gameInfo, int type, ActionListener callback) {
        super(context);
        GameUpdateDialog.gameInfo = gameInfo;
        this.callback = callback;
        this.type = type;
    }

    /**
     * Dismisses the shared instance but forgets it only when the install-failure layout or the
     * update button is visible; otherwise the next showGameUpdate re-shows the same dialog. The
     * upgame_hint preference is saved only while the checkbox is visible, so type 1 never writes
     * it.
     */
    private void dismissAndRemember() {
        if (instance != null) {
            instance.dismiss();
            if (installFailLayout.getVisibility() == View.VISIBLE || upButton.getVisibility() == View.VISIBLE) {
                instance = null;
            }
            if (checkBox.getVisibility() == View.VISIBLE) {
                SPUtils.getInstance().put("upgame_hint", checkBox.isChecked());
            }
        }
    }

    private void initData() {

    }

    private void setWindowStyle() {
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        getWindow().setGravity(Gravity.CENTER);
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().getDecorView().setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
        getWindow().setAttributes(attributes);
        // Runs after setCancelable(false) in onCreate. On Android's Dialog,
        // setCanceledOnTouchOutside(true) also turns cancelable back on, so outside taps and back
        // cancel the dialog.
        setCanceledOnTouchOutside(true);
    }

    private void bindListeners() {
        // A cancel bypasses dismissAndRemember, so no checkbox state is saved, but the instance is
        // still dropped.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                instance = null;
            }
        });

        noUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gameInfo != null) {
                    VpnStarter.startVpn(v.getContext(), gameInfo.GamePackageName);
                }
                dismissAndRemember();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAndRemember();
            }
        });
        upButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When isLowMemory is true, the tap does nothing and the dialog stays open.
                if (FileSizeUtils.isLowMemory()) {
                    return;
                }
                if (callback != null) {
                    callback.onAction();
                }
                dismissAndRemember();
            }
        });

    }

    private void initViews() {
        setContentView(com.ixridex.hw.R.layout.lol_dialog_gameupdata);
        checkBox = findViewById(com.ixridex.hw.R.id.upgame_dialog_checkbox);
        closeButton = findViewById(com.ixridex.hw.R.id.upgame_dialog_iv_close);
        noUpdateButton = findViewById(com.ixridex.hw.R.id.upgame_dialog_tv_noup);
        upButton = findViewById(com.ixridex.hw.R.id.upgame_dialog_tv_up);
        hintLayout = findViewById(com.ixridex.hw.R.id.upgame_dialog_hint_all);
        hintText = findViewById(com.ixridex.hw.R.id.upgame_dialog_tv_hint);
        progressBar = findViewById(com.ixridex.hw.R.id.upgame_dialog_progress);
        installFailLayout = findViewById(com.ixridex.hw.R.id.upgaem_dialog_ll_intall_fail);
        allLayout = findViewById(com.ixridex.hw.R.id.upgame_dialog_ll_all);

        if (type == 1) {
            checkBox.setVisibility(View.GONE);
            noUpdateButton.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a dialog only when none is stored. Otherwise the arguments are ignored and the stored
     * dialog is shown again if hidden.
     */
    public static void showGameUpdate(Context context, GameInfo gameInfo, int type, ActionListener callback) {
        if (instance == null) {
            instance = new GameUpdateDialog(context, gameInfo, type, callback);
        }

        if (!instance.isShowing()) {
            instance.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        // initViews must come before bindListeners because it finds every view the listeners use.
        setWindowStyle();
        initViews();
        initData();
        bindListeners();
    }
}
