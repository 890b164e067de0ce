/*
 * Dialog about a first-account offer described by a FistAccountReceive, leading to claiming it.
 * Showing and closing go through DialogManager.INSTANCE, so the static helpers delegate rather
 * than calling show or dismiss directly. The remaining count decides which buttons appear. The
 * claim button opens RiotAccountDialog for a logged-in user, or the login page otherwise, and
 * closes this dialog in both cases.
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
import android.widget.ImageView;
import android.widget.TextView;

import app.store.UserSession;

import com.alviren.data.bean.FistAccountReceive;
import com.alviren.loh.dialog.DialogManager;
import com.alviren.loh.util.PageNavigator;
import com.alviren.yl.R;

public class GetAccountDialog extends Dialog {
    FistAccountReceive receive;
    private ImageView closeButton;
    private TextView balanceText, notGetButton;
    private TextView hintText;
    private TextView getNowButton;

    public GetAccountDialog(@NonNull Context context, FistAccountReceive receive) {
        super(context);
        this.receive = receive;
    }

    public static void dismissRiotDialog() {
        DialogManager.INSTANCE.dismissGetRiotAcDialog();
    }

    /**
     * A count above zero, such as 3, hides the not-get button and shows the remaining count. Zero
     * or less hides the balance and claim button and shows not-get. A null receive leaves the
     * layout as inflated.
     */
    private void bindData() {
        if (receive != null) {
            if (receive.FistAccountReceiveCount > 0) {
                notGetButton.setVisibility(View.GONE);
                balanceText.setText("剩余" + receive.FistAccountReceiveCount);
            } else {
                balanceText.setVisibility(View.GONE);
                getNowButton.setVisibility(View.GONE);
                notGetButton.setVisibility(View.VISIBLE);
            }
            hintText.setText(receive.FistAccountReceiveText);
        }

    }

    private void initWindow() {
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        getWindow().setGravity(Gravity.CENTER);
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().getDecorView().setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
        getWindow().setAttributes(attributes);
    }

    private void bindListeners() {
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissRiotDialog();
            }
        });
        getNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAccountPage();
            }
        });
    }

    private void initViews() {
        setContentView(com.ixridex.hw.R.layout.lol_dialog_getaccount);
        closeButton = findViewById(com.ixridex.hw.R.id.iv_close_getac);
        getNowButton = findViewById(com.ixridex.hw.R.id.tv_getnow_getac);
        balanceText = findViewById(com.ixridex.hw.R.id.tv_balance_getac);
        notGetButton = findViewById(com.ixridex.hw.R.id.tv_notget_getac);
        hintText = findViewById(com.ixridex.hw.R.id.tv_hint_getac);
    }

    public static void showGetAccountDialog(Context context, FistAccountReceive receive) {
        DialogManager.INSTANCE.showGetRiotAcDialog(context, receive);
    }

    public void openAccountPage() {
        if (UserSession.getInstance().isLoggedIn()) {
            RiotAccountDialog.show(getContext());
        } else {
            PageNavigator.openLogin(getContext());
        }
        dismissRiotDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not cancelable, so back press does nothing. initViews finds the views before bindData
        // and bindListeners use them.
        setCancelable(false);
        initWindow();
        initViews();
        bindData();
        bindListeners();
    }
}
