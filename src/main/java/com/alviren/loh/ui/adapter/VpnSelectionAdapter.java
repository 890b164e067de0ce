/*
 * Lists selectable areas as check boxes, with the one whose AreaId equals the selected id shown
 * checked. A click stores the area name under areaKey + "area" when a key is set. It then notifies
 * the listener, if there is one, and reports the choice through PositionReporter: a region report
 * for isYl areas and an accelerator-position report otherwise. Nothing is reported when the
 * listener is null.
 */
package com.alviren.loh.ui.adapter;

import android.view.View;
import android.widget.CheckBox;

import app.data.remote.PositionReporter;

import com.blankj.utilcode.util.SPUtils;
import com.alviren.common.adapter.QuickAdapter;
import com.alviren.data.bean.AreaInfo;
import com.alviren.loh.util.StringUtils;
import com.ixridex.hw.R;

public class VpnSelectionAdapter extends QuickAdapter<AreaInfo> {
    private final OnAreaSelectedListener listener;
    /**
     * Stays 0 until setSelectedAreaId is called; rows read it only when they are bound.
     */
    private int selectedAreaId;
    /**
     * A null or empty key skips the preference write, but the reports still receive it unchanged.
     */
    private String areaKey;

    public VpnSelectionAdapter(OnAreaSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_lol_dialog_vpnselection;
    }

    @Override
    public void convert(VH vh, final AreaInfo areaInfo, int position) {
        CheckBox checkBox = (CheckBox) vh.getView(R.id.tv_vpn_select_item);
        checkBox.setText(areaInfo.AreaName);
        // A click toggles only this box's own checked state; selectedAreaId and the other rows
        // stay as they are until a later bind.
        checkBox.setChecked(selectedAreaId == areaInfo.AreaId);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtils.isEmpty(areaKey)) {
                    SPUtils.getInstance().put(areaKey + "area", areaInfo.AreaName);
                }
                if (listener != null) {
                    listener.onAreaSelected(areaInfo);
                    if (areaInfo.isYl){
                        PositionReporter.reportGameAreaRegion(areaInfo.AreaName, areaKey);// 上报云游地域
                    }else {
                        PositionReporter.reportAcceleratorPosition(areaInfo.AreaName, areaKey);// 上报加速器
                    }
                }
            }
        });
    }

    @Override
    public void onItemClick(View view, int position, AreaInfo areaInfo) {

    }

    public void setAreaKey(String areaKey) {
        this.areaKey = areaKey;
    }

    /**
     * Does not redraw any rows, so call it before the data is bound or refresh the adapter
     * afterwards.
     */
    public void setSelectedAreaId(int selectedAreaId) {
        this.selectedAreaId = selectedAreaId;
    }


    public interface OnAreaSelectedListener {
        void onAreaSelected(AreaInfo areaInfo);
    }
}
