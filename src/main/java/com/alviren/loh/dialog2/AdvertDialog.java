/*
 * Builds the whole dialog in its constructor, so the advert text is fixed at creation and other
 * text needs a new dialog.
 */
package com.alviren.loh.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixridex.hw.R;

/**
 * Shows a game's text advert in full, closed by its button.
 */
public class AdvertDialog extends Dialog {

    public AdvertDialog(Context context, String content) {
        super(context, R.style.MyDialog);
        setContentView(R.layout.lol_dialog_advert);
        ((TextView) findViewById(R.id.tv_advert_content)).setText(content);
        // The button only dismisses; nothing is reported back to the caller.
        findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
