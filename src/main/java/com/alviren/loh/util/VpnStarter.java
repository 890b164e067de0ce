/*
 * Launches a game through StartVAAppActivity with a chosen acceleration area. showVpnSelection
 * lets the user pick from a dialog. startVpn builds the game's area list inside the deferred
 * manager's when() step: the game's own AreaList plus accelerators named in its AcceleratorConfig,
 * or a single "不加速" entry for an unknown package. The done callback then chooses in order: saved
 * area ID 0 means no acceleration, then the saved area if it is in the list, else
 * startWithBestArea. Areas flagged isYl need VIP status or a trial game; otherwise the VIP dialog
 * shows and nothing starts.
 */
package com.alviren.loh.util;

import android.content.Context;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.SPUtils;
import com.alviren.data.bean.AreaInfo;
import com.alviren.data.bean.GameAccelerator;
import com.alviren.data.bean.GameInfo;
import com.alviren.loh.dialog.DialogManager;
import com.alviren.loh.home.VpnManager;
import com.alviren.loh.install.UiUtils;
import com.alviren.loh.ui.activity.StartVAAppActivity;

import app.store.HomePreInfoManager;
import app.store.UserSession;
import app.store.VpnSettings;

import org.jdeferred.DoneCallback;

import java.util.ArrayList;
import java.util.List;

public class VpnStarter {
    
    /**
     * 显示VPN区域选择对话框
     */
    public static void showVpnSelection(Context context, String packageName) {
        // The lambda runs once the user picks an area; the dialog is dismissed before any further
        // dialog or launch.
        DialogManager.INSTANCE.showVpnSelectionDialog(context, packageName, areaInfo -> {
            DialogManager.INSTANCE.dismissVpnSelectionDialog();

            GameInfo gameInfo = HomePreInfoManager.INSTANCE.getGameInfoForPackageName(packageName);
            // Example: a non-VIP user picking an isYl area for a non-trial game sees the VIP
            // dialog, and the game is not started.
            if (areaInfo.isYl) {
                if (!UserSession.getInstance().isVip() && !gameInfo.IsTrial) {
                    DialogManager.INSTANCE.showVipDialog(context);
                    return;
                }
            }
            StartVAAppActivity.start(context, packageName, areaInfo);

        });
    }
    
    /**
     * 启动VPN（根据保存的设置）
     * 1. 如果保存的是"不加速"，直接不加速启动
     * 2. 如果用户保存的区域在当前区域列表中，直接用该区域启动VPN
     * 3. 否则使用该游戏上次选择的区域或列表中的第一个区域启动
     */
    public static void startVpn(Context context, String packageName) {
        // 构建当前游戏的区域列表（游戏区域加上配置的加速器）
        UiUtils.getDeferredManager().when(()->{
            // The list is built here and handed to the done callback below as areaInfos.
            List<AreaInfo> areaInfos = new ArrayList<>();
            List<GameAccelerator.GameAcceleratorInfo> gameAcceleratorInfos = HomePreInfoManager.INSTANCE.getGameAccelerator();
            System.out.println("packageName:"+packageName);
            GameInfo gameInfoForPackageName = HomePreInfoManager.INSTANCE
                    .getGameInfoForPackageName(packageName);
            if (gameInfoForPackageName != null) {
                // AreaList must be non-null, since addAll(null) throws.
                areaInfos.addAll(gameInfoForPackageName.AreaList);
                if (gameInfoForPackageName.GamePackageName.equals(packageName)) {
                    if (gameAcceleratorInfos != null) {
                        String acceleratorConfig = gameInfoForPackageName.AcceleratorConfig;
                        if (!StringUtils.isEmpty(acceleratorConfig)) {
                            // AcceleratorConfig holds comma-separated accelerator IDs with no
                            // trimming. Example: "12,15" adds entries for accelerators "12" and
                            // "15" in the order of the accelerator list, not the config; a
                            // duplicate ID adds a duplicate entry.
                            String[] split = acceleratorConfig.split(",");
                            for (GameAccelerator.GameAcceleratorInfo ga : gameAcceleratorInfos) {
                                for (String config:split){
                                    if (ga.GameAcceleratorID.equals(config)) {
                                        AreaInfo areaInfo = new AreaInfo();
                                        areaInfo.AreaName = ga.GameAcceleratorBriefTitle;
                                        areaInfo.packageName = ga.GameAcceleratorPackageName;
                                        // Accelerator entries are never isYl, so they never
                                        // trigger the VIP check.
                                        areaInfo.isYl = false;
                                        areaInfos.add(areaInfo);
                                    }
                                }
                            }
                        }
                    }
                }
            }else {
                // An unknown package gets a one-entry list with the "不加速" area, AreaId 0.
                areaInfos.clear();
                AreaInfo areaInfo = new AreaInfo();
                areaInfo.AreaId = 0;
                areaInfo.AreaName = "不加速";
                areaInfos.add(areaInfo);
            }
            return areaInfos;
        }).done(new DoneCallback<List<AreaInfo>>() {
            @Override
            public void onDone(List<AreaInfo> areaInfos) {
                // The saved area ID comes from VpnSettings and is not keyed by package, unlike the
                // per-package name used in startWithBestArea.
                int savedAreaId = VpnSettings.INSTANCE.getSelectVpn();
                AreaInfo savedArea = HomePreInfoManager.INSTANCE.getAreaInfo(savedAreaId);

                // 情况1：选择"不加速"（areaId = 0）
                if (savedAreaId == 0) {
                    AreaInfo areaInfo = new AreaInfo();
                    areaInfo.AreaId = 0;
                    areaInfo.AreaName = "不加速";
                    StartVAAppActivity.start(context, packageName, areaInfo);

                    return;
                }
                
                // 情况2：保存了具体区域，检查该区域是否在当前区域列表中
                if (savedAreaId > 0 && savedArea != null) {
                    boolean areaInList = false;
                    for (AreaInfo area : areaInfos) {
                        if (area.AreaId == savedArea.AreaId) {
                            areaInList = true;
                            break;
                        }
                    }
                    
                    if (areaInList) {
                        // 保存的区域在当前列表中，直接使用该区域启动VPN
                        StartVAAppActivity.start(context, packageName, savedArea);

                        return;
                    }
                }
                
                // 情况3：保存的区域不在当前列表中，或者没有保存区域
                startWithBestArea(context, areaInfos, packageName);
            }
        });

    }
    
    /**
     * 使用最佳区域启动VPN（根据当前游戏的区域列表）
     * 优先使用用户上次选择的区域（如果该区域在当前游戏列表中）
     * 如果上次保存的区域不存在，使用列表中的第一个区域
     */
    private static void startWithBestArea(Context context, List<AreaInfo> areaInfos, String packageName) {
        GameInfo gameInfo = HomePreInfoManager.INSTANCE.getGameInfoForPackageName(packageName);
        // The per-game choice is stored by area name under packageName + "area", for example
        // "com.x.game" becomes "com.x.gamearea".
        String finalAreaName = SPUtils.getInstance().getString(packageName + "area");


        // An empty or null list leaves the method without starting anything or showing a message.
        if (areaInfos != null && areaInfos.size() > 0) {
            AreaInfo bestArea = null;

            if (!StringUtils.isEmpty(finalAreaName)) {
                boolean areaExists = false;
                // 检查保存的区域是否存在于当前游戏的区域列表中
                for (AreaInfo areaInfo : areaInfos) {
                    if (areaInfo.AreaName.equals(finalAreaName)) {
                        bestArea = areaInfo;
                        areaExists = true;
                        break;
                    }
                }

                // 如果保存的区域不存在，使用第一个区域
                if (!areaExists) {
                    // A saved name that is no longer in the list falls back to the first entry.
                    bestArea = areaInfos.get(0);
                }
                if (bestArea != null) {
                    // The VIP check is skipped when the game has no GameInfo, because gameInfo
                    // must be non-null for the dialog.
                    if (bestArea.isYl && !UserSession.getInstance().isVip() && gameInfo != null && !gameInfo.IsTrial) {
                        DialogManager.INSTANCE.showVipDialog(context);
                        return;
                    } else if (VpnManager.instance.isVpnRun()) {
                        ToastUtils.showShort("加速正在运行，请稍等");
                        return;
                    } else {
                        StartVAAppActivity.start(context, packageName, bestArea);

                    }
                }else {
                    if (VpnManager.instance.isVpnRun()) {
                        ToastUtils.showShort("加速正在运行，请稍等");
                        return;
                    }
                    bestArea = areaInfos.get(0);
                    StartVAAppActivity.start(context, packageName, bestArea);

                }
            } else {
                // With no saved name, the first entry is used, subject only to the VIP check.
                bestArea = areaInfos.get(0);
                if (bestArea.isYl && !UserSession.getInstance().isVip() && gameInfo != null && !gameInfo.IsTrial) {
                    DialogManager.INSTANCE.showVipDialog(context);
                    return;
                }else {
                    StartVAAppActivity.start(context, packageName, bestArea);

                }
            }


        }
    }
}
