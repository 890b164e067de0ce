/*
 * Lists GameAcceleratorInfo entries in a dialog. Tapping an entry's run view launches that package
 * through StartVAAppActivity, saves the package name in shared preferences under
 * "lol_vpn_package", and dismisses the speed list dialog.
 */
package com.alviren.loh.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.cache.ImageLoader;

import com.blankj.utilcode.util.SPUtils;
import com.alviren.common.adapter.QuickAdapter;
import com.alviren.data.bean.GameAccelerator;
import com.alviren.loh.dialog.DialogManager;
import com.alviren.loh.ui.activity.StartVAAppActivity;
import com.ixridex.hw.R;
import com.lody.virtual.helper.utils.VLog;

public class DialogSpeedAdapter extends QuickAdapter<GameAccelerator.GameAcceleratorInfo> {

    @Override
    public int getLayoutId(int itemType) {
        return R.layout.lol_item_speed_layout;
    }

    @Override
    public void convert(VH holder, GameAccelerator.GameAcceleratorInfo data, int position) {
        ImageView imageView = (ImageView) holder.getView(R.id.lol_iv_icon);
        ImageLoader.loadUrlWithPlaceholder(imageView, imageView.getContext(), com.alviren.yl.R.drawable.ic_common_pop_speed_default_img, data.GameAcceleratorIconUrl);
        TextView titleView = (TextView) holder.getView(R.id.lol_tv_name);
        titleView.setText(data.GameAcceleratorBriefTitle);
        TextView desView = (TextView) holder.getView(R.id.lol_tv_des);
        desView.setText(data.GameAcceleratorDesc);
        TextView runView = (TextView) holder.getView(R.id.lol_tv_run);
        // Only the run view reacts to taps, since onItemClick is empty.
        runView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VLog.i("LBS_CLICKE","onClick:"+data.GameAcceleratorPackageName);
                // The launch uses the row view's context and happens before the preference write
                // and the dismissal.
                StartVAAppActivity.start(imageView.getContext(), data.GameAcceleratorPackageName);
                // Each tap overwrites this key, so it holds the most recently chosen accelerator
                // package.
                SPUtils.getInstance().put("lol_vpn_package", data.GameAcceleratorPackageName);
                DialogManager.INSTANCE.dismissLolSpeddListDialog();
            }
        });
    }

    @Override
    public void onItemClick(View itemView, int position, GameAccelerator.GameAcceleratorInfo data) {

    }
}
