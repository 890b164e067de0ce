/*
 * Shows apps that have updates: icon, name, installed and new versions, an update state view, and
 * update notes that expand on tap. setData builds a package-to-position index, so updateAppItem
 * can find a row from a DownBean event, swap in the refreshed AppInfo and request a partial rebind
 * with payload 1. convertWithPayloads then redraws only the state view for that payload.
 */
package com.alviren.loh.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.cache.ImageLoader;

import com.alviren.common.adapter.QuickAdapter;
import com.alviren.data.bean.AppInfo;
import com.alviren.data.bean.GameInfo;
import com.alviren.loh.download.DownBean;
import com.alviren.loh.ui.widget.stateview.UpdateStateTextView;
import com.ixridex.hw.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownAppUpdateAdapter extends QuickAdapter<AppInfo> {
    /**
     * Maps packageName to its list position and is rebuilt on each setData. With duplicate package
     * names the later position wins; for example, packages [a, b, a] map a to 2.
     */
    private final Map<String, Integer> packageIndexMap = new HashMap<>();

    @Override
    public int getLayoutId(int itemType) {
        return R.layout.lol_item_down_update_layout;
    }

    @Override
    public void setData(List<AppInfo> data) {
        packageIndexMap.clear();
        for (int i = 0; i < data.size(); i++) {
            packageIndexMap.put(data.get(i).packageName, i);
        }
        // The index is filled before the base adapter gets the list, so updateAppItem can find any
        // row once that list is shown.
        super.setData(data);
    }

    @Override
    public void convert(VH holder, AppInfo data, int position) {
        ImageView imageView = (ImageView) holder.getView(R.id.lol_iv_icon);
        ImageLoader.loadUrlWithPlaceholder(imageView, imageView.getContext(), com.alviren.yl.R.drawable.ic_common_pop_speed_default_img, data.iconUrl);
        TextView nameView = (TextView) holder.getView(R.id.lol_tv_title);
        nameView.setText(data.appName);

        TextView oldVersionView = (TextView) holder.getView(R.id.tv_update_old_version);
        oldVersionView.setText(data.installVersionName);

        TextView newVersionView = (TextView) holder.getView(R.id.tv_update_new_version);
        newVersionView.setText(data.versionName);

        UpdateStateTextView stateTextView = (UpdateStateTextView) holder.getView(R.id.item_tv_down_state);
        // The state view receives the whole AppInfo and derives its display from it.
        stateTextView.setAppInfo(data);

        TextView infoView = (TextView) holder.getView(R.id.item_iv_down_info);
        ImageView arrowView = (ImageView) holder.getView(R.id.iv_arrow);

        RelativeLayout layoutView = (RelativeLayout) holder.getView(R.id.layout_des);
        TextView tv_version_size = (TextView) holder.getView(R.id.tv_version_size);
        GameInfo gameInfo = data.gameInfo;
        // Without gameInfo, the info and size texts are cleared on this bind.
        if (gameInfo != null) {
            infoView.setText(gameInfo.GameUpdateInfo);
            tv_version_size.setText(data.gameInfo.GamePackageSize);
        } else {
            infoView.setText("");
            tv_version_size.setText("");
        }
        // The expanded state lives only in the TextView. setSingleLine(true) sets the max lines to
        // 1, which is how the check tells whether the notes are collapsed; the arrow icon switches
        // along with it.
        layoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoView.getMaxLines() == 1) {
                    infoView.setSingleLine(false);
                    arrowView.setImageResource(com.alviren.yl.R.drawable.ic_update_version_line_text_close);
                } else {
                    infoView.setSingleLine(true);
                    arrowView.setImageResource(com.alviren.yl.R.drawable.ic_update_version_line_text_open);
                }

            }
        });
    }

    @Override
    public void convertWithPayloads(VH holder, AppInfo data, int position, List<Object> payload) {
        super.convertWithPayloads(holder, data, position, payload);
        // An empty payload list means a plain full rebind, so this goes back through
        // onBindViewHolder.
        if (payload.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            for (Integer p : (List<Integer>) (List) payload) {
                // Payload 1 refreshes only the state view and leaves the icon, texts and expand
                // state as they were.
                if (p == 1) {
                    UpdateStateTextView stateTextView = (UpdateStateTextView) holder.getView(R.id.item_tv_down_state);
                    stateTextView.setAppInfo(data);
                }
            }
        }
    }

    @Override
    public void onItemClick(View itemView, int position, AppInfo data) {

    }

    /**
     * Packages that are not in the index are ignored. fillAppInfo builds the new item from the old
     * one, and it is written into the backing list before notifyItemChanged, so the partial rebind
     * reads the new data.
     */
    public void updateAppItem(DownBean downBean) {
        Integer index = packageIndexMap.get(downBean.packageName);
        if (index != null) {
            //noinspection ConstantConditions
            AppInfo oldItem = getItem(index);
            AppInfo newItem = downBean.fillAppInfo(oldItem);
            getData().set(index, newItem);
            notifyItemChanged(index, 1);
        }
    }
}
