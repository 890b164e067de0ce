/*
 * Shows AppInfo rows with a remote icon, a title and a size text; onItemClick is empty, so taps on
 * a row do nothing.
 */
package com.alviren.loh.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.cache.ImageLoader;

import com.alviren.common.adapter.QuickAdapter;
import com.alviren.data.bean.AppInfo;
import com.ixridex.hw.R;

public class AppManagementAdapter extends QuickAdapter<AppInfo> {
    private final Context context;

    public AppManagementAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getLayoutId(int itemType) {
        return R.layout.lol_item_app_mangement_layout;
    }

    @Override
    public void convert(VH holder, AppInfo data, int position) {
        ImageView iconView = (ImageView) holder.getView(R.id.lol_iv_icon);
        // The default image is shown as the placeholder while iconUrl loads.
        ImageLoader.loadUrlWithPlaceholder(iconView, iconView.getContext(), com.alviren.yl.R.drawable.ic_common_pop_speed_default_img, data.iconUrl);
        TextView titleView = (TextView) holder.getView(R.id.lol_tv_title);
        // Falls back to the package name when appName is null or empty; for example, appName ""
        // shows packageName instead.
        titleView.setText(TextUtils.isEmpty(data.appName) ? data.packageName : data.appName);
        TextView desView = (TextView) holder.getView(R.id.lol_tv_des);
        desView.setText(data.appSize);
    }

    @Override
    public void onItemClick(View itemView, int position, AppInfo data) {

    }

}
