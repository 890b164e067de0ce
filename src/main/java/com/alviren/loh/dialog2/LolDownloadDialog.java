/*
 * Builds the download offer in its constructor; neither button calls dismiss() itself, both close
 * it through DialogManager's dismissLolDownDialog.
 */
package com.alviren.loh.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.alviren.data.bean.FistAccountReceive;
import com.alviren.loh.dialog.DialogManager;
import com.alviren.loh.home.GameHomeManager;
import com.ixridex.hw.R;

import app.store.HomePreInfoManager;

/**
 * Offers to download the game (with the free-account hint from the home data); "sure" starts
 * the game download, both buttons close it through DialogManager.
 */
public class LolDownloadDialog extends Dialog {

    public LolDownloadDialog(Context context, FistAccountReceive receive) {
        super(context, R.style.MyDialog);
        setContentView(R.layout.lol_dialog_lol_download);
        // With a null offer the hint keeps the layout's own text.
        if (receive != null) {
            ((TextView) findViewById(R.id.tv_lol_down_hint)).setText(receive.FistAccountReceiveText);
        }
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogManager.INSTANCE.dismissLolDownDialog();
            }
        });
        findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The home data is read at tap time, not when the dialog is built, so a refresh in
                // between is what the download uses; the download starts before the dialog closes.
                GameHomeManager.INSTANCE.startGameDown(HomePreInfoManager.INSTANCE.getHomePreInfo());
                DialogManager.INSTANCE.dismissLolDownDialog();
            }
        });
    }
}
