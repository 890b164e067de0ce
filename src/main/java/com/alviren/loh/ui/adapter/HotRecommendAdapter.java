/*
 * Binds downloadable-game rows with icon, name, description, package size and a label chosen by
 * the isInstall flag. A tap on a game that VirtualInstallUtil reports as not installed starts its
 * download through DownloadManager and removes the row from the list. A tap on an installed game
 * first runs a database check on a background thread. It then launches the game through
 * VirtualInstallUtil on the result callback.
 */
package com.alviren.loh.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.cache.ImageLoader;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.alviren.common.adapter.QuickAdapter;
import com.alviren.data.bean.GameInfo;
import com.alviren.data.database.AppDatabase;
import com.alviren.loh.download.DownloadManager;
import com.alviren.loh.install.VirtualInstallUtil;
import com.ixridex.hw.R;
import com.lody.virtual.client.core.VirtualCore;

public class HotRecommendAdapter extends QuickAdapter<GameInfo> {
    @Override
    public int getLayoutId(int viewType) {
        return R.layout.lol_item_down_hot_game_layout;
    }

    @Override
    public void convert(VH vh, GameInfo info, int position) {
        ImageView imageView = (ImageView) vh.getView(R.id.lol_iv_icon);
        ImageLoader.loadUrlWithPlaceholder(imageView, imageView.getContext(), com.alviren.yl.R.drawable.ic_common_pop_speed_default_img, info.GameIcon);
        ((TextView) vh.getView(R.id.lol_tv_title)).setText(info.GameName);
        ((TextView) vh.getView(R.id.lol_tv_des)).setText(info.GameDescription);
        ((TextView) vh.getView(R.id.lol_tv_size)).setText(info.GamePackageSize);
        ((TextView) vh.getView(R.id.lol_tv_opera)).setText(info.isInstall ? "打开" : "安装");
    }

    @Override
    public void onItemClick(View view, int position, GameInfo gameInfo) {
        // Install state is read again from VirtualInstallUtil on every tap rather than from the
        // isInstall flag that chose the label.
        if (!VirtualInstallUtil.isInstalled(gameInfo.GamePackageName)) {
            DownloadManager.INSTANCE.startDownload(gameInfo);
            // The row leaves both the RecyclerView and the backing list, so later rows move up by
            // one; tapping position 2 of 5 leaves 4 rows, and the old position 3 becomes 2.
            notifyItemRemoved(position);
            getData().remove(position);
        } else {
            // The database lookup runs off the main thread. The launch in onSuccess runs only
            // after the lookup, and any VirtualCore call, has finished.
            ThreadUtils.executeByCached(new ThreadUtils.SimpleTask<Boolean>() {
                @Override
                public Boolean doInBackground() throws Throwable {
                    // VirtualCore is queried for the package only when the app database has no
                    // record for it.
                    if (AppDatabase.getInstance().getAppInfoDao().getAppByPackageName(gameInfo.GamePackageName) == null) {
                        LogUtils.d("onItemClick info:");
                        VirtualCore.get().getInstalledAppInfo(gameInfo.GamePackageName, 0);
                    }
                    // The task always returns null, and onSuccess does not read its result.
                    return null;
                }

                @Override
                public void onSuccess(Boolean result) {
                    VirtualInstallUtil.launchVirtualApp(0, gameInfo.GamePackageName);
                }
            });

        }
    }
}
