/*
 * Lists download tasks with icon, name, download state, size or progress text, and speed, and has
 * an edit mode with per-row checkboxes for bulk selection. setData rebuilds two structures kept in
 * step with the data list: a package-to-position map used by updateAppItem for progress events,
 * and a list of checked flags. Progress events pass PAYLOAD_PROGRESS, so only the state, progress
 * and speed views are redrawn. Rows whose ConfigType is 3 cannot be selected: their checkbox is
 * hidden, taps on it are ignored, and getSelectedApps leaves them out.
 */
package com.alviren.loh.ui.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.cache.FileSizeUtils;
import app.cache.ImageLoader;
import app.core.data.remote.callback.ResultCallback;

import com.alviren.common.adapter.QuickAdapter;
import com.alviren.data.bean.AppInfo;
import com.alviren.data.bean.GameInfo;
import com.alviren.loh.download.DownBean;
import com.alviren.loh.ui.widget.stateview.DownStateTextView;
import com.ixridex.hw.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownManagementAdapter extends QuickAdapter<AppInfo> {
    /**
     * Sent by updateAppItem with notifyItemChanged and matched in convertWithPayloads to take the
     * light redraw path.
     */
    private static final int PAYLOAD_PROGRESS = 1;
    private final Map<String, Integer> packageIndexMap = new HashMap<>();
    /**
     * Holds one flag per data position. setData resets every flag to false, and only setData
     * changes the list's size.
     */
    private final List<Boolean> checkedStates = new ArrayList<>();
    private boolean editMode;
    /**
     * Raw callback: each checkbox toggle calls onSuccess(null) as a bare "selection changed"
     * signal, so the listener has to read getSelectedApps itself.
     */
    private ResultCallback selectionListener;

    public void setSelectionListener(ResultCallback listener) {
        this.selectionListener = listener;
    }

    // 设置编辑状态
    public void setEditMode(boolean editing) {
        this.editMode = editing;
        // A full refresh is needed because every visible row switches between the state view and
        // the checkbox; checked flags survive the mode change until clearSelection.
        notifyDataSetChanged();
    }

    // 清空选择
    public void clearSelection() {
        for (int i = 0; i < checkedStates.size(); i++) {
            checkedStates.set(i, false);
        }
        notifyDataSetChanged();
    }

    public void updateAppItem(DownBean downBean) {
        Integer index = packageIndexMap.get(downBean.packageName);
        if (index != null) {
            //noinspection ConstantConditions
            AppInfo oldItem = getItem(index);
            AppInfo newItem = downBean.fillAppInfo(oldItem);
            getData().set(index, newItem);
            notifyItemChanged(index, PAYLOAD_PROGRESS);
        }
    }

    @Override
    public int getLayoutId(int itemType) {
        return R.layout.lol_item_down_management_layout;
    }

    @Override
    public void setData(List<AppInfo> data) {
        packageIndexMap.clear();
        checkedStates.clear();
        // For duplicate package names the map keeps the later position, while one checked flag is
        // still added for each row.
        for (int i = 0; i < data.size(); i++) {
            packageIndexMap.put(data.get(i).packageName, i);
            checkedStates.add(false);
        }
        super.setData(data);
    }

    @Override
    public void convert(VH holder, AppInfo data, int position) {
        ImageView iconView = (ImageView) holder.getView(R.id.lol_iv_icon);
        ImageLoader.loadUrlWithPlaceholder(iconView, iconView.getContext(), com.alviren.yl.R.drawable.ic_common_pop_speed_default_img, data.iconUrl);

        TextView titleView = (TextView) holder.getView(R.id.lol_tv_title);
        titleView.setText(data.appName);

        DownStateTextView stateTextView = (DownStateTextView) holder.getView(R.id.item_tv_down_state);
        stateTextView.setAppInfo(data);

        TextView infoView = (TextView) holder.getView(R.id.item_iv_down_info);
        CheckBox checkBoxView = (CheckBox) holder.getView(R.id.item_tv_down_box);
        GameInfo gameInfo = data.gameInfo;
        if (gameInfo != null) {
            // The full bind shows the package size here; a progress payload later replaces it with
            // getDownProgressText.
            infoView.setText(gameInfo.GamePackageSize);
        } else {
            infoView.setText("");
        }
        TextView tvDownSpeedView = (TextView) holder.getView(R.id.item_iv_down_speed);
        // Speed is shown only while state is 1, and the value is multiplied by 1024 before
        // formatting; for example, speed 512 becomes 524288 before it goes to
        // FileSizeUtils.formatSize, and "/S" is appended.
        tvDownSpeedView.setText(data.state == 1 ? FileSizeUtils.formatSize(data.speed * 1024) + "/S" : "");

        if (editMode) {
            stateTextView.setVisibility(View.GONE);
            // In edit mode the state view is hidden and the checkbox is shown for every row except
            // those with ConfigType 3.
            if(data.ConfigType != 3){
                checkBoxView.setVisibility(View.VISIBLE);
            }else{
                checkBoxView.setVisibility(View.GONE);
            }
        } else {
            stateTextView.setVisibility(View.VISIBLE);
            checkBoxView.setVisibility(View.GONE);
        }
        // The checked state is restored from checkedStates on every bind, including outside edit
        // mode, so recycled rows do not keep another item's check.
        checkBoxView.setChecked(checkedStates.get(position));
        // 设置CheckBox点击事件
        checkBoxView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(data.ConfigType == 3){
                    return;
                }
                // Flips the flag for the position captured at bind time, then mirrors the new
                // value onto the checkbox.
                boolean newState = !checkedStates.get(position);
                checkedStates.set(position, newState);
                checkBoxView.setChecked(newState);

                // 通知选择状态变化
                if (selectionListener != null) {
                    selectionListener.onSuccess(null);
                }
            }
        });
    }

    @Override
    public void convertWithPayloads(VH holder, AppInfo data, int position, List<Object> payloads) {
        super.convertWithPayloads(holder, data, position, payloads);
        // An empty payload list means a full rebind through onBindViewHolder.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            for (Integer payload : (List<Integer>) (List) payloads) {
                if (payload == PAYLOAD_PROGRESS) {
                    DownStateTextView stateTextView = (DownStateTextView) holder.getView(R.id.item_tv_down_state);
                    TextView infoView = (TextView) holder.getView(R.id.item_iv_down_info);

                    // The progress text takes the place of the package size that convert wrote
                    // into the same view.
                    infoView.setText(data.getDownProgressText());
                    TextView tvDownSpeedView = (TextView) holder.getView(R.id.item_iv_down_speed);
                    stateTextView.setAppInfo(data);
                    tvDownSpeedView.setText(data.state == 1 ? FileSizeUtils.formatSize(data.speed * 1024) + "/S" : "");
                }
            }
        }
    }

    @Override
    public void onItemClick(View itemView, int position, AppInfo data) {

    }

    // 全选
    public void selectAll() {
        // Marks every row, including ConfigType 3 rows, which getSelectedApps filters out later.
        for (int i = 0; i < checkedStates.size(); i++) {
            checkedStates.set(i, true);
        }
        notifyDataSetChanged();
    }

    // 获取选中的项目
    public List<AppInfo> getSelectedApps() {
        List<AppInfo> selectedApps = new ArrayList<>();
        List<AppInfo> data = getData();
        // Selection is read only when the flag count matches the data size; otherwise an empty
        // list is returned. For example, three items with flags [true, false, true] yield items 0
        // and 2, minus any with ConfigType 3.
        if (data.size() == checkedStates.size()) {
            for (int i = 0; i < checkedStates.size(); i++) {
                if (checkedStates.get(i)) {
                    AppInfo item = getItem(i);
                    if(item != null &&  item.ConfigType != 3){
                        selectedApps.add(getItem(i));
                    }
                }
            }
        }
        return selectedApps;
    }

    public boolean isEditMode() {
        return editMode;
    }
}
