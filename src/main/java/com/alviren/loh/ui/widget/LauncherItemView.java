/*
 * A launcher tile that shows a recommended app's icon, title and download or update state.
 * setGameInfo is the entry point: it moves the download listener from the previous game's update
 * URL to the new one. It then calls bindData, which paints the tile from the recommendation's
 * state and starts a background database lookup that may flag the game for upgrade. Download
 * callbacks arrive through downloadListener and are posted to the main thread by setDownBean,
 * which maps each DownBean state to progress and visibility. Detaching from the window unregisters
 * the listener.
 */
package com.alviren.loh.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ThreadUtils;
import com.alviren.data.bean.AppInfo;
import com.alviren.data.bean.GameInfo;
import com.alviren.data.bean.RecommendAppInfo;
import com.alviren.data.database.AppDatabase;
import com.alviren.loh.download.DownBean;
import com.alviren.loh.download.FileDownListener;
import com.alviren.loh.download.FileDownListenerDispatcher;
import com.alviren.loh.ui.widget.LoadingImageView.LauncherIconView;
import com.alviren.loh.ui.widget.stateview.GameUpStateTextView;
import com.ixridex.hw.R;
import com.lody.virtual.helper.utils.VLog;
import app.cache.ImageLoader;

public class LauncherItemView extends RelativeLayout {
    private LauncherIconView iconView;
    private TextView titleView;
    private GameUpStateTextView stateView;
    private TextView newBadgeView;
    /**
     * Both fields are set by setGameInfo; gameInfo is the game held inside recommendInfo and may
     * be null.
     */
    private RecommendAppInfo recommendInfo;
    private GameInfo gameInfo;

    public LauncherItemView(Context context) {
        super(context);
        initView(context);
    }

    public LauncherItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LauncherItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public LauncherItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.item_news_nav_upgame, this);
        iconView = findViewById(R.id.iv_news_nav_icon);
        titleView = findViewById(R.id.tv_news_nav_text);
        stateView = findViewById(R.id.tv_news_schedule_text);
        newBadgeView = findViewById(R.id.iv_new_upgame);
    }

    /**
     * Requires recommendInfo to be non-null; setGameInfo assigns it just before calling here.
     */
    private void bindData() {
        if (gameInfo != null && gameInfo.GameID != 0) {
            // Check in the background whether the installed version needs a full update
            ThreadUtils.executeByCached(new ThreadUtils.SimpleTask<AppInfo>() {
                @Override
                public AppInfo doInBackground() {
                    // Runs off the main thread and looks up the stored record for the game's
                    // package name.
                    return AppDatabase.getInstance().getAppInfoDao().getAppByPackageName(gameInfo.GamePackageName);
                }

                @Override
                public void onSuccess(AppInfo result) {
                    // No stored record for the package means there is nothing to flag.
                    if (result == null) {
                        VLog.d("LaunchbarAdapter", "result==null");
                        return;
                    }
                    // A record in state 4 of the game this view still shows, whose installed
                    // version code is below the full-update threshold, is flagged for upgrade and
                    // shows the new badge.
                    if (result.state == 4 && gameInfo != null && result.packageName.equals(gameInfo.GamePackageName)
                            && result.installVersionCode < gameInfo.getGameFullUpdateUnderVersion()) {
                        recommendInfo.setNeedUpgame(true);
                        newBadgeView.setVisibility(VISIBLE);
                        stateView.setGameInfo(gameInfo);
                        VLog.d("LaunchbarAdapter", result.installVersionCode + "     " + gameInfo.getGameFullUpdateUnderVersion() + "  " + recommendInfo.getmGameInfo().GameName);
                    }

                }
            });
        }
        // State 2 draws the finished tile (full icon, title, no badge). State 1 shows the state
        // label instead of the title, with empty progress. Any other state leaves visibility as it
        // was.
        if (recommendInfo.getState() == 2) {
            iconView.showProgress(100, false);
            titleView.setVisibility(VISIBLE);
            stateView.setVisibility(GONE);
            newBadgeView.setVisibility(GONE);
        }
        if (recommendInfo.getState() == 1) {
            stateView.setGameInfo(recommendInfo.getmGameInfo());
            titleView.setVisibility(GONE);
            stateView.setVisibility(VISIBLE);
            iconView.showProgress(0, false);
        }

        titleView.setText(recommendInfo.getRecommendAppTitle());

        final String iconUrl;
        // Jump type "3" takes its icon from the game, and with no game no icon is loaded at all.
        // Other jump types use the recommendation's own icon URL.
        if ("3".equals(recommendInfo.getRecommendAppJumpType())) {
            if (gameInfo == null)
                return;
            iconUrl = gameInfo.GameIcon;
        } else {
            iconUrl = recommendInfo.getRecommendAppIconUrl();
        }
        ImageLoader.loadUrlWithPlaceholder(iconView, iconView.getContext(), com.alviren.yl.R.drawable.ic_common_pop_speed_default_img, iconUrl);
    }

    /**
     * Only the connected, progress and pending callbacks carry a DownBean, and each hands it to
     * setDownBean; every other callback does nothing.
     */
    FileDownListener downloadListener = new FileDownListener() {

        @Override
        public void onBegin(DownBean downBean) {
        }

        @Override
        public void onConnected(DownBean downBean) {
            setDownBean(downBean);
        }

        @Override
        public void onCode(int code) {
        }

        @Override
        public void onProgress(int progress) {
        }

        @Override
        public void onProgressBean(DownBean downBean) {
            setDownBean(downBean);

        }

        @Override
        public void onPaused() {

        }

        @Override
        public void onWarn() {

        }

        @Override
        public void onRetry() {

        }

        @Override
        public void onComplete() {

        }

        @Override
        public void onCompleteNotify() {


        }

        @Override
        public void onError() {

        }

        @Override
        public void onPending(DownBean downBean) {
            setDownBean(downBean);
        }
    };
    /**
     * downBean must be non-null, because it is read for logging before posting. Callbacks may
     * arrive off the main thread, so all view changes are posted to the main looper.
     */
    private void setDownBean(final DownBean downBean) {
        VLog.d("LaunchbarAdapter", downBean.state + "    " + downBean.packageName);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (downBean == null) return;

                // States not listed below leave the tile unchanged.
                switch (downBean.state) {

                    // States -1 and 0 replace the title with the state label and show empty
                    // progress.
                    case -1:
                    case 0:

                        titleView.setVisibility(GONE);
                        stateView.setVisibility(VISIBLE);
                        iconView.showProgress(0, false);
                        break;
                    // States 6 and 11 change only the label text and leave visibility as it is.
                    case 6:
                    case 11:
                        stateView.setText("待下载");
                        break;
                    case 1:

                        titleView.setVisibility(GONE);
                        stateView.setVisibility(VISIBLE);
                        long totalBytes = downBean.totalBytes;
                        if(totalBytes!=0){
                            // Multiplying before dividing in long arithmetic keeps small ratios
                            // from rounding to 0: 512 of 2048 bytes gives 51200 / 2048 = 25. The
                            // result is capped at 100, and a total of 0 is skipped so there is no
                            // division by zero.
                            int progress = (int) (downBean.currentBytes * 100 / totalBytes);
                            iconView.setProgress(progress < 100 ? progress : 100);
                        }
                        break;
                    // No break here: states 2, 7 and 10 share the handling of 3, 5 and 9 below,
                    // which shows a full progress ring.
                    case 2:
                    case 7:
                    case 10:

                    case 3:
                    case 5:
                    case 9:
                        titleView.setVisibility(GONE);
                        stateView.setVisibility(VISIBLE);
                        iconView.showProgress(100, false);

                        break;
                    case 4:
                        // Writing state 2 back means a later bindData of this same recommendation
                        // draws the finished tile and clears the upgrade flag.
                        recommendInfo.setState(2);
                        recommendInfo.setNeedUpgame(false);
                        iconView.showProgress(100, false);
                        titleView.setVisibility(VISIBLE);
                        stateView.setVisibility(GONE);
                        newBadgeView.setVisibility(GONE);
                        break;
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removal uses the same URL key as registration in setGameInfo. A tile reattached without
        // another setGameInfo call has no listener.
        if (this.gameInfo != null) {
            System.out.println("LauncherItemView onDetachedFromWindow removeFileDownListener :" + this.gameInfo.GameName);
            FileDownListenerDispatcher.removeListener(this.gameInfo.GameUpdateDownloadUrl, downloadListener);
        }
    }

    public void setGameInfo(RecommendAppInfo recommendApp) {
        // The listener is removed under the old game's URL before gameInfo is overwritten, so a
        // reused tile stops getting the old download's callbacks. reset clears the old progress.
        if (this.gameInfo != null) {
            FileDownListenerDispatcher.removeListener(this.gameInfo.GameUpdateDownloadUrl, downloadListener);
            iconView.reset();
        }
        this.recommendInfo = recommendApp;
        this.gameInfo = recommendInfo.getmGameInfo();
        // A listener is registered only when the game has an update URL; that URL is the key for
        // both adding and removing.
        if (this.gameInfo != null && !TextUtils.isEmpty(this.gameInfo.GameUpdateDownloadUrl)) {
            System.out.println("LauncherItemView onDetachedFromWindow addFileDownListener :" + this.gameInfo.toString());
            FileDownListenerDispatcher.addListener(this.gameInfo.GameUpdateDownloadUrl, downloadListener);
        }
        // bindData runs last because it reads both fields set above.
        bindData();
    }
}
