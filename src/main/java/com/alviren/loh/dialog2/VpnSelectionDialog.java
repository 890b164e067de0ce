/*
 * Lets the user pick an area for one game, identified by package name, from a three-column grid.
 * onCreate builds the views and adapter, then loadAreas assembles entries in a deferred task. The
 * entries are the game's own areas followed by entries for the accelerators its config lists, or a
 * single no-acceleration entry when the game is unknown. On completion the adapter gets the
 * package name as its key and then the list. Selections go to the caller's listener, and the close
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

import com.alviren.data.bean.AreaInfo;
import com.alviren.data.bean.GameAccelerator;
import com.alviren.data.bean.GameInfo;
import com.alviren.loh.dialog.DialogManager;
import com.alviren.loh.install.UiUtils;
import com.alviren.loh.ui.adapter.VpnSelectionAdapter;
import com.alviren.loh.ui.adapter.VpnSelectionAdapter.OnAreaSelectedListener;
import com.alviren.loh.util.StringUtils;
import com.ixridex.hw.R;

import org.jdeferred.DoneCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏界面
 */
public class VpnSelectionDialog extends Dialog {

    private ImageView closeButton;
    private RecyclerView recyclerView;
    private final OnAreaSelectedListener listener;

    private VpnSelectionAdapter adapter;
    /**
     * Used both to look up the game and as the key set on the adapter before its data.
     */
    private final String packageName;

    public VpnSelectionDialog(@NonNull Context context, String packageName, OnAreaSelectedListener listener) {
        super(context);
        this.packageName = packageName;
        this.listener = listener;
    }


    private void loadAreas() {
        UiUtils.getDeferredManager().when(() -> {
            List<AreaInfo> areaInfos = new ArrayList<>();

            GameInfo gameInfo = HomePreInfoManager.INSTANCE.getGameInfoForPackageName(packageName);
            List<GameAccelerator.GameAcceleratorInfo> gameAccelerator = HomePreInfoManager.INSTANCE.getGameAccelerator();
            if (gameInfo != null) {
                areaInfos.addAll(gameInfo.AreaList);
                //配置了加速器的
                if (gameInfo.GamePackageName.equals(packageName) && gameAccelerator!=null) {
                    String acceleratorIds = gameInfo.AcceleratorConfig;
                    if (!StringUtils.isEmpty(acceleratorIds)) {
                        // The config is a comma-separated id list compared by exact string match,
                        // so a space after a comma keeps that id from matching.
                        String[] ids = acceleratorIds.split(",");
                        // The outer loop runs over the global accelerator list, so entries follow
                        // that list's order rather than the config's: config "3,7" with
                        // accelerators 7, 3, 9 adds 7 then 3, and an id listed twice adds its
                        // accelerator twice.
                        for (GameAccelerator.GameAcceleratorInfo acceleratorInfo : gameAccelerator) {
                            for (String id : ids) {
                                if (acceleratorInfo.GameAcceleratorID.equals(id)) {
                                    AreaInfo autoInfo = new AreaInfo();
                                    autoInfo.AreaName = acceleratorInfo.GameAcceleratorBriefTitle;
                                    autoInfo.packageName = acceleratorInfo.GameAcceleratorPackageName;
                                    // These entries carry the accelerator's title and package
                                    // name, with isYl false.
                                    autoInfo.isYl = false;
                                    areaInfos.add(autoInfo);
                                }
                            }
                        }
                    }
                }
            } else {
                // An unknown package still gets one selectable entry: no acceleration, with id 0.
                AreaInfo autoInfo = new AreaInfo();
                autoInfo.AreaId = 0;
                autoInfo.AreaName = "不加速";
                areaInfos.clear();
                areaInfos.add(autoInfo);
            }
            return areaInfos;
        }).done(new DoneCallback<List<AreaInfo>>() {
            @Override
            public void onDone(List<AreaInfo> result) {
                // An empty list, e.g. a known game with no areas and no matching accelerators,
                // leaves the adapter untouched, key included.
                if (result != null && result.size() > 0) {
                    adapter.setAreaKey(packageName);
                    adapter.setData(result);
                }

            }
        });


    }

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
                DialogManager.INSTANCE.dismissVpnSelectionDialog();
            }
        });
    }

    private void initViews() {
        setContentView(R.layout.lol_dialog_vpnselection);
        recyclerView = findViewById(R.id.rv_vpn_sl);
        closeButton = findViewById(R.id.iv_vpn_seclect_close);
        LinearLayoutManager llManager = new GridLayoutManager(getContext(), 3);
        //设置为垂直布局，这也是默认的
        llManager.setOrientation(GridLayoutManager.VERTICAL);
        adapter = new VpnSelectionAdapter(listener);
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
