package com.alviren.loh.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.ixridex.hw.R;

/**
 * Asks before downloading without Wi-Fi. A tap on either button goes to the listener with the
 * button's id (R.id.tv_cancel or R.id.tv_sure) as "which"; the listener dismisses.
 */
public class WifiDownloadDialog extends Dialog {

    public WifiDownloadDialog(Context context, final DialogInterface.OnClickListener listener) {
        super(context, R.style.MyDialog);
        setContentView(R.layout.lol_dialog_wifi_download);
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(WifiDownloadDialog.this, v.getId());
                } else {
                    dismiss();
                }
            }
        };
        findViewById(R.id.tv_cancel).setOnClickListener(click);
        findViewById(R.id.tv_sure).setOnClickListener(click);
    }
}
