/*
 * Lays out square launcher cells for RecommendAppInfo items and decides what a tap does. Taps need
 * a logged-in session. Jump type "1" or "2" opens a URL in the app or outside it; any other value
 * works with the attached GameInfo. It offers an update dialog when the item needs one, or starts
 * the package through VpnStarter, after an import-tips dialog when HomePreInfoManager knows no
 * GameInfo for it. Accepting an update calls startDownload, which marks the item as state 1 and
 * refreshes it through the WrapAdapter. That adapter must be given by setWrapAdapter before any
 * update is accepted.
 */
package com.alviren.loh.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.store.HomePreInfoManager;
import app.store.UserSession;
import app.cache.FileSizeUtils;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.alviren.common.adapter.QuickAdapter;
import com.alviren.data.bean.GameInfo;
import com.alviren.data.bean.RecommendAppInfo;
import com.alviren.loh.download.DownloadManager;
import com.alviren.loh.ui.widget.LauncherItemView;
import com.alviren.loh.ui.widget.listener.ActionListener;
import com.alviren.loh.util.PageNavigator;
import com.alviren.loh.util.VpnStarter;
import com.alviren.loh.dialog2.GameUpdateDialog;
import com.alviren.loh.dialog2.ImportTipsDialog;
import com.ixridex.hw.R;
import com.lody.virtual.helper.utils.VLog;

import java.util.HashMap;
import java.util.List;

public class LaunchbarAdapter extends QuickAdapter<RecommendAppInfo> {
    /**
     * Side length in pixels of each square cell: screen width less 14dp, split evenly among the
     * columns. At 1080 px wide, 3x density (14dp = 42 px) and 4 columns, it is (1080 - 42) / 4 =
     * 259, with integer division dropping the half.
     */
    private final int itemSize;
    private WrapAdapter<LaunchbarAdapter> wrapAdapter;
    private HashMap<String, Integer> packageCache = new HashMap<>();

    public LaunchbarAdapter(int spanCount) {
        // A spanCount of 0 throws ArithmeticException here.
        itemSize = (ScreenUtils.getScreenWidth() - SizeUtils.dp2px(14.0F)) / spanCount;
    }

    /**
     * Chooses by whether HomePreInfoManager has a GameInfo for the package: without one the user
     * must confirm in the import dialog first, and with one the package starts at once.
     */
    private void openPackage(String packageName, Context context) {
        GameInfo gameInfo = HomePreInfoManager.INSTANCE.getGameInfoForPackageName(packageName);
        if (gameInfo == null) {
            showInstallDialog(context, packageName);
        } else {
            VpnStarter.startVpn(context, packageName);
        }

    }

    /**
     * The package starts only from the dialog's confirm button, which also closes the dialog.
     */
    private void showInstallDialog(Context context, String packageName) {
        ImportTipsDialog dialog = new ImportTipsDialog(context);
        dialog.setOnSureClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VpnStarter.startVpn(v.getContext(), packageName);
                dialog.dismiss();

            }
        });
        dialog.show();
    }


    /**
     * position is captured when the dialog is shown and is passed back to startDownload when the
     * user accepts.
     */
    private void showUpdateDialog(Context context, GameInfo gameInfo, int updateType, int position) {
        GameUpdateDialog.showGameUpdate(context, gameInfo, updateType, new ActionListener() {
            @Override
            public void onAction() {
                startDownload(position);
            }
        });
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_launch_nav;
    }

    @Override
    public void onBindViewHolder(VH vh, int position) {
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) vh.itemView.getLayoutParams();
        // Width and height are both forced to itemSize on every bind, overriding the item layout
        // so each cell is square.
        layoutParams.width = layoutParams.height = itemSize;
        vh.itemView.setLayoutParams(layoutParams);
        super.onBindViewHolder(vh, position);
    }

    @Override
    public void setData(List<RecommendAppInfo> li) {
        super.setData(li);
    }

    @Override
    public void convert(VH vh, RecommendAppInfo recommendAppInfo, int position) {
        LauncherItemView launcherItemView = (LauncherItemView) vh.getView(R.id.layout);
        launcherItemView.setGameInfo(recommendAppInfo);
    }

    @Override
    public void onItemClick(View view, int position, RecommendAppInfo recommendAppInfo) {
        // Without a logged-in session the tap opens the login page and nothing else happens.
        if (!UserSession.getInstance().isLoggedIn()) {
            PageNavigator.openLogin(view.getContext());
            return;
        }
        // getRecommendAppJumpType must be non-null, since equals is called on it.
        if (recommendAppInfo.getRecommendAppJumpType().equals("1")) {//1：应用内跳转，2：应用外跳转
            PageNavigator.openInnerWeb(view.getContext(), recommendAppInfo.getRecommendAppUrl(), "详情", 1);
        }else if (recommendAppInfo.getRecommendAppJumpType().equals("2")) {
            PageNavigator.openExternalUrl(view.getContext(), recommendAppInfo.getRecommendAppUrl());
        }else {
            GameInfo gameInfo = recommendAppInfo.getmGameInfo();
            // Items without a GameInfo ignore the tap.
            if (gameInfo == null) {
                return;
            }
            if (recommendAppInfo.isNeedUpgame()) {
                VLog.d("LaunchbarAdapter", "isNeedUpgame");
                // State 1 is set by startDownload once an update download begins, so further taps
                // are ignored until the state changes.
                if (recommendAppInfo.getState() == 1) {//正在处理下载
                    return;
                }
                VLog.d("LaunchbarAdapter", "getState()!=1");
                int updateType = 0;
                // Type 2 with the "upgame_hint" preference true skips the dialog and opens the
                // package. With the preference false, type 2 sets updateType to 2 and falls
                // through into case 1, showing the dialog with 2. Type 1 shows it with 1, and any
                // other type opens the package directly.
                switch (gameInfo.GameUpdateType) {
                    case 2:
                        VLog.d("LaunchbarAdapter", "info.GameUpdateType == 2");
                        boolean disabled = SPUtils.getInstance().getBoolean("upgame_hint");
                        if (disabled) {
                            openPackage(gameInfo.GamePackageName, view.getContext());
                            return;
                        } else {
                            updateType = 2;
                        }
                    case 1:
                        // Keeps 2 when it came through the fall-through from case 2; otherwise
                        // uses 1.
                        updateType = updateType == 0 ? 1 : updateType;
                        showUpdateDialog(view.getContext(), gameInfo, updateType, position);
                        break;
                    default:
                        VLog.d("LaunchbarAdapter", "no_isNeedUpgame");
                        openPackage(gameInfo.GamePackageName, view.getContext());
                        break;
                }
            } else {
                openPackage(gameInfo.GamePackageName, view.getContext());
            }
        }
    }

    public void setWrapAdapter(WrapAdapter<LaunchbarAdapter> wrapAdapter) {
        this.wrapAdapter = wrapAdapter;
    }

    /**
     * 开始更新
     */
    public void startDownload(int pos) {
        VLog.d("LaunchbarAdapter", "startDownLoad==" + pos);
        // When storage is reported low, the download is not started and the item's state stays
        // unchanged.
        if (FileSizeUtils.isLowMemory()) {
            return;
        }
        final RecommendAppInfo recommendAppInfo = getItem(pos);
        if (recommendAppInfo.isNeedUpgame()) {
            // State 1 is set before the download begins so that onItemClick ignores further taps.
            // The refresh goes through wrapAdapter with pos unchanged rather than through this
            // adapter.
            recommendAppInfo.setState(1);
            wrapAdapter.notifyItemChanged(pos);
            DownloadManager.INSTANCE.startDownload(recommendAppInfo.getmGameInfo());
        } else {
            // An item that no longer needs an update only shows a toast.
            ToastUtils.showShort("暂无更新！");
        }
    }
}
