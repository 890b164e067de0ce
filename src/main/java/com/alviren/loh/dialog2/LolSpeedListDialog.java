/*
 * Fills the accelerator list from HomePreInfoManager once, in the constructor, so later changes to
 * the home data show only in a newly built dialog. Closing goes through DialogManager's
 * dismissLolSpeddListDialog rather than dismiss().
 */
package com.alviren.loh.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alviren.data.bean.GameAccelerator;
import com.alviren.loh.dialog.DialogManager;
import com.alviren.loh.ui.adapter.DialogSpeedAdapter;
import com.ixridex.hw.R;

import java.util.List;

import app.store.HomePreInfoManager;

/**
 * The accelerator list from the home data, to pick which one to run (each row's run button
 * starts it and closes this dialog through DialogManager).
 */
public class LolSpeedListDialog extends Dialog {

    public LolSpeedListDialog(Context context) {
        super(context, R.style.MyDialog);
        setContentView(R.layout.lol_dialog_speed_list);
        String title = HomePreInfoManager.INSTANCE.getGameAcceleratorBoxTitle();
        // A null or empty title leaves the layout's default title in place.
        if (!TextUtils.isEmpty(title)) {
            ((TextView) findViewById(R.id.tv_speed_title)).setText(title);
        }
        RecyclerView list = findViewById(R.id.rv_speed_list);
        list.setLayoutManager(new LinearLayoutManager(context));
        DialogSpeedAdapter adapter = new DialogSpeedAdapter();
        List<GameAccelerator.GameAcceleratorInfo> accelerators = HomePreInfoManager.INSTANCE.getGameAccelerator();
        // With no accelerator list the adapter is still attached below, so the list shows empty
        // instead of failing on null.
        if (accelerators != null) {
            adapter.setData(accelerators);
        }
        list.setAdapter(adapter);
        findViewById(R.id.iv_speed_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogManager.INSTANCE.dismissLolSpeddListDialog();
            }
        });
    }
}
