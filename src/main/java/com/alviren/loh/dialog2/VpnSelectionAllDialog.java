/*
 * Lets the user pick an acceleration area for all games from a three-column grid. onCreate builds
 * the views and adapter first, then assembles the area list in a deferred task and hands it to the
 * adapter when done, so the adapter must exist before loadAreas runs. The adapter receives the
 * saved area id from VpnSettings up front, and the caller's listener handles selections. The close
 * button dismisses through DialogManager.
 */
package com.alviren.loh.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import app.store.HomePreInfoManager;
import app.store.VpnSettings;

import com.alviren.data.bean.AreaInfo;
import com.alviren.loh.dialog.DialogManager;
import com.alviren.loh.install.UiUtils;
import com.alviren.loh.ui.adapter.VpnSelectionAdapter;
import com.alviren.loh.ui.adapter.VpnSelectionAdapter.OnAreaSelectedListener;
import com.ixridex.hw.R;

import org.jdeferred.DoneCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 切换界面
 */
public class VpnSelectionAllDialog extends Dialog {

    private ImageView closeButton;
    private RecyclerView recyclerView;
    /**
     * Passed straight to the adapter; this dialog does not react to a selection itself.
     */
    private final OnAreaSelectedListener listener;

    private VpnSelectionAdapter adapter;

    public VpnSelectionAllDialog(@NonNull Context context, OnAreaSelectedListener listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * The list always starts with an auto entry of id -1 and ends with a no-acceleration entry of
     * id 0, with the configured areas between them; e.g. areas A and B give [auto, A, B, none],
     * and a null area list gives just [auto, none].
     */
    private void loadAreas() {
        UiUtils.getDeferredManager().when(() -> {
            List<AreaInfo> areaInfos = new ArrayList<>();
            //区域
            List<AreaInfo> areaList = HomePreInfoManager.INSTANCE.getAreaList();
            areaInfos.clear();
            //自动选择
            AreaInfo autoInfo = new AreaInfo();
            autoInfo.AreaId = -1;
            autoInfo.AreaName = "自动选择";
            areaInfos.add(autoInfo);
            //正常的区域
            if (areaList != null) {
                areaInfos.addAll(areaList);
            }
            //不加速
            AreaInfo youlianInfo = new AreaInfo();
            youlianInfo.AreaId = 0;
            youlianInfo.AreaName = "不加速";
            areaInfos.add(youlianInfo);
            return areaInfos;
        }).done(new DoneCallback<List<AreaInfo>>() {
            @Override
            public void onDone(List<AreaInfo> result) {
                // The list always holds at least the two fixed entries, so this check passes
                // whenever the task returns a list.
                if (result != null && result.size() > 0) {
                    adapter.setData(result);
                }

            }
        });
    }

    /**
     * Stretches the window to full width with no decor padding, and clears the decor background so
     * only the layout shows.
     */
    private void setupWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        window.getDecorView().setPadding(0, 0, 0, 0);
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        //dialog外部背景透明
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
    }

    private void bindListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogManager.INSTANCE.dismissVpnSelectionAllDialog();
            }
        });
    }

    private void initViews() {
        setContentView(R.layout.lol_dialog_vpnselection);
        recyclerView = findViewById(R.id.rv_vpn_sl);
        closeButton = findViewById(R.id.iv_vpn_seclect_close);
        // Three items per row; for example, four entries fill one row and start a second.
        LinearLayoutManager llManager = new GridLayoutManager(getContext(), 3);
        //设置为垂直布局，这也是默认的
        llManager.setOrientation(GridLayoutManager.VERTICAL);
        adapter = new VpnSelectionAdapter(listener);
        // The saved selection is read from VpnSettings and handed to the adapter before any data
        // arrives.
        int areaId = VpnSettings.INSTANCE.getSelectVpn();
        adapter.setSelectedAreaId(areaId);
        recyclerView.setLayoutManager(llManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        setupWindow();
        initViews();
        loadAreas();
        bindListeners();
    }

}
