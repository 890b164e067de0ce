/*
 * Drives one game's state button, choosing a background, text colour and label from an AppInfo
 * state code. setGameInfo clears the current AppInfo, moves the download listener to the new
 * game's URL and queries the app database on a cached background thread. InstallType 1 games take
 * the local lookup; all other games take the remote lookup. Download callbacks merge a DownBean
 * into the AppInfo and post the redraw, and EventBus events for outside installs and deletions
 * reset or reload the state. Taps go to the onContent, onEmpty, onError, onRetry or onLoading
 * handler, chosen by the current state.
 */
package com.alviren.loh.ui.widget.stateview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.blankj.utilcode.util.ThreadUtils;
import com.alviren.data.bean.AppInfo;
import com.alviren.data.bean.GameInfo;
import com.alviren.data.database.AppDatabase;
import com.alviren.loh.download.DownBean;
import com.alviren.loh.download.DownloadManager;
import com.alviren.loh.download.FileDownListener;
import com.alviren.loh.download.FileDownListenerDispatcher;
import com.alviren.loh.model2.AppInstallEvent;
import com.alviren.loh.model2.InfoHolders;
import com.alviren.yl.R;
import com.lody.virtual.helper.utils.VLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 通用的游戏状态View
 */
public class GameUpStateTextView extends CommonStateView implements View.OnClickListener {
    /**
     * Every constructor ends in initView, so a view built from code or inflated from XML sends its
     * taps to onClick.
     */
    public GameUpStateTextView(Context context) {
        super(context);
        initView();
    }

    public GameUpStateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GameUpStateTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setOnClickListener(this);
    }

    /**
     * The database row for the package becomes the shown state. With no row, the button offers 下载,
     * or 敬请期待 when the game's own state is 13.
     */
    private void loadRemoteAppInfo(String packageName) {
        VLog.d("CommonStateTextView", "loadAppInfo packageName:" + packageName);
        ThreadUtils.executeByCached(new ThreadUtils.SimpleTask<AppInfo>() {
            @Override
            public AppInfo doInBackground() {
                return AppDatabase.getInstance().getAppInfoDao().getAppByPackageName(packageName);
            }

            @Override
            public void onSuccess(AppInfo appInfo) {
                // Throws the result away if gameInfo was replaced by another game while the query
                // ran, so a late answer can't paint the wrong game's state.
                if (!packageName.equals(gameInfo.GamePackageName)) {
                    return;
                }
                if (appInfo == null) {
                    if (gameInfo.state == 13) {
                        setBackgroundResource(R.drawable.bg_down_app_btn_solid_orange);
                        setTextColor(getResources().getColor(com.ixridex.hw.R.color.orange_ff892a));
                        setText("敬请期待");
                    } else {

                        setBackgroundResource(R.drawable.bg_down_app_btn_solid_blue);
                        setTextColor(getResources().getColor(R.color.white));
                        setText("下载");
                    }
                } else {
                    // An installed row (state 4) older than the full-update bound is turned into
                    // state 11, shown as 待下载.. and sent to onError on tap. With a bound of 5,
                    // installVersionCode 3 becomes 11 and 5 stays 4.
                    if (appInfo.state == 4) {
                        if (appInfo.installVersionCode < gameInfo.getGameFullUpdateUnderVersion()) {
                            appInfo.state = 11;//处于需要全量更新
                            appInfo.gameInfo = gameInfo;
                        }
                    }
                    setAppInfo(appInfo);

                }
            }
        });

    }

    /**
     * Does the same lookup for InstallType 1 games, without the full-update check. When there is
     * no row and isOutInstall is set, it shows a made-up state-4 AppInfo instead.
     */
    private void loadLocalAppInfo(String packageName) {
        VLog.d("CommonStateTextView", "loadLocalAppInfo packageName:" + packageName);
        ThreadUtils.executeByCached(new ThreadUtils.SimpleTask<AppInfo>() {
            @Override
            public AppInfo doInBackground() {
                return AppDatabase.getInstance().getAppInfoDao().getAppByPackageName(packageName);
            }

            @Override
            public void onSuccess(AppInfo appInfo) {
                if (!packageName.equals(gameInfo.GamePackageName)) {
                    return;
                }
                // With no row, the label comes from gameInfo alone and the appInfo field stays
                // null, so taps reach onLoading.
                if (appInfo == null) {
                    VLog.d("CommonStateTextView", "loadLocalAppInfo onSuccess1 " + packageName);
                    if (!gameInfo.isOutInstall) {
                        if (gameInfo.state == 13) {
                            setBackgroundResource(R.drawable.bg_down_app_btn_solid_orange);
                            setTextColor(getResources().getColor(com.ixridex.hw.R.color.orange_ff892a));
                            setText("敬请期待");
                        } else {
                            VLog.d("CommonStateTextView", "loadLocalAppInfo onSuccess5 " + packageName);
                            setBackgroundResource(R.drawable.bg_down_app_btn_solid_blue);
                            setTextColor(getResources().getColor(R.color.white));
                            setText("下载");
                        }
                    } else {
                        VLog.d("CommonStateTextView", "loadLocalAppInfo onSuccess4 " + packageName);
                        // installed outside the app: show it as ready to open
                        appInfo = new AppInfo();
                        appInfo.state = 4;
                        setAppInfo(appInfo);
                    }
                } else {
                    setAppInfo(appInfo);
                }
            }
        });

    }

    /**
     * A null appInfo changes nothing. Codes with no case here, such as 8 or 12, return before
     * setText, so the previous label and colours stay on screen.
     */
    private void updateStateText(AppInfo appInfo) {
        if (appInfo == null) {
            return;
        }
        VLog.d("CommonStateTextView", "AppInfo:" + gameInfo.GameName + appInfo.state);
        String label;
        switch (appInfo.state) {
            case -1:
            case 6:
                setBackgroundResource(R.drawable.bg_down_app_btn_solid_grey);
                setTextColor(getResources().getColor(com.ixridex.hw.R.color.grey_979aad));
                label = "待下载";
                break;
            case 0:
                setBackgroundResource(R.drawable.bg_down_app_btn_solid_grey);
                setTextColor(getResources().getColor(com.ixridex.hw.R.color.grey_979aad));
                label = "等待中";
                break;
            case 1:
                setBackgroundResource(R.drawable.bg_down_app_btn_solid);
                setTextColor(getResources().getColor(R.color.blue_306fe5));
                // Reads the field rather than the parameter. setAppInfo assigns the field before
                // calling here, so both are the same object on that path.
                label = this.appInfo.getDownProgress();
                break;
            case 2:
                setBackgroundResource(R.drawable.bg_down_app_btn_solid_blue);
                setTextColor(getResources().getColor(R.color.white));
                label = "安装";
                break;
            case 3:
                // The WiFi check runs only when the state is drawn, so 继续 and 待WIFI don't switch
                // on their own when connectivity changes.
                if (DownloadManager.INSTANCE.isWifiConnected()) {
                    setBackgroundResource(R.drawable.bg_down_app_btn_solid_orange);
                    setTextColor(getResources().getColor(com.ixridex.hw.R.color.orange_ff892a));
                    label = "继续";
                } else {
                    setBackgroundResource(R.drawable.bg_down_app_btn_solid_grey);
                    setTextColor(getResources().getColor(com.ixridex.hw.R.color.grey_979aad));
                    label = "待WIFI";
                }
                break;
            case 4:
                setBackgroundResource(R.drawable.bg_down_app_btn_solid);
                setTextColor(getResources().getColor(R.color.blue_306fe5));
                label = "打开";
                break;
            case 5:
                setBackgroundResource(R.drawable.bg_down_app_btn_solid_blue);
                setTextColor(getResources().getColor(R.color.white));
                label = "解压中";
                break;
            case 7:
                setBackgroundResource(R.drawable.bg_down_app_btn_solid_blue);
                setTextColor(getResources().getColor(R.color.white));
                label = "安装中";
                break;
            case 9:
                setBackgroundResource(R.drawable.bg_down_app_btn_solid_orange);
                setTextColor(getResources().getColor(com.ixridex.hw.R.color.orange_ff892a));
                label = "重试";
                break;
            case 10:
                setBackgroundResource(R.drawable.bg_down_app_btn_solid_orange);
                setTextColor(getResources().getColor(com.ixridex.hw.R.color.orange_ff892a));
                label = "安装出错";
                break;
            case 11:
                setBackgroundResource(R.drawable.bg_down_app_btn_solid_grey);
                setTextColor(getResources().getColor(com.ixridex.hw.R.color.grey_979aad));
                label = "待下载..";
                break;
            case 13:
                setBackgroundResource(R.drawable.bg_down_app_btn_solid_orange);
                setTextColor(getResources().getColor(com.ixridex.hw.R.color.orange_ff892a));
                label = "敬请期待";
                break;
            default:
                return;
        }
        setText(label);
    }

    /**
     * Creates an AppInfo first so that fillAppInfo has an object to fill. post queues the redraw
     * on the UI thread, whichever thread delivered the callback.
     */
    private void setDownBean(DownBean downBean) {
        if (appInfo == null) {
            appInfo = new AppInfo();
        }
        post(() -> setAppInfo(downBean.fillAppInfo(appInfo)));
    }

    /**
     * Registered with FileDownListenerDispatcher under the current game's download URL. Only the
     * bean, progress and code callbacks act; the rest are empty.
     */
    private final FileDownListener downloadListener = new FileDownListener() {
        @Override
        public void onBegin(DownBean bean) {
            VLog.d("CommonStateTextView", "delete DownBean:" + bean.toString());
            // Drops the in-memory state and reloads the stored row, so a new download starts from
            // the database state and not from the last bean.
            appInfo = null;
            if (gameInfo != null && gameInfo.InstallType == 1) {
                loadLocalAppInfo(gameInfo.GamePackageName);
            } else {
                loadRemoteAppInfo(gameInfo.GamePackageName);
            }
        }

        @Override
        public void onPending(DownBean bean) {
            setDownBean(bean);
        }

        @Override
        public void onConnected(DownBean bean) {
            setDownBean(bean);
        }

        @Override
        public void onProgressBean(DownBean bean) {
            setDownBean(bean);
        }

        @Override
        public void onProgress(int progress) {
            // Writes text only and leaves appInfo.state alone, so the next updateStateText call
            // overwrites the percentage.
            post(() -> {
                setText("解压中" + progress + "%");
            });
        }

        @Override
        public void onCode(int code) {
            post(() -> {
                setText("安装中" + code + "%");
            });
        }

        @Override
        public void onComplete() {

        }

        @Override
        public void onPaused() {

        }

        @Override
        public void onError() {

        }

        @Override
        public void onRetry() {

        }

        @Override
        public void onWarn() {

        }

        @Override
        public void onCompleteNotify() {

        }
    };

    /**
     * Reacts only to an AppInstallEvent whose package name is this game's, and only for
     * InstallType 1. isOutInstall takes the event's installed flag, but the button shows 打开 either
     * way.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppOutInstallEvent(AppInstallEvent event) {
        if (gameInfo != null && gameInfo.GamePackageName.equals(event.getPackageName())) {
            if (gameInfo.InstallType == 1) {
                gameInfo.isOutInstall = event.isInstalled();
                // Creates an AppInfo if none exists and sets it to state 4, so a later tap goes to
                // onRetry instead of onLoading.
                if (appInfo == null) {
                    appInfo = new AppInfo();
                }
                appInfo.state = 4;
                setBackgroundResource(R.drawable.bg_down_app_btn_solid);
                setTextColor(getResources().getColor(R.color.blue_306fe5));
                setText("打开");
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppDeletedEvent(InfoHolders.InfoHolder infoHolder) {
        System.out.println("AppStateEvent Deleted");
        // Runs only for a deletion of this game's package. It nulls appInfo, so taps reach
        // onLoading until the reload returns, and then it takes the same local or remote path as
        // setGameInfo.
        if (gameInfo != null && gameInfo.GamePackageName.equals(infoHolder.getInfo().packageName)) {
            int installType = gameInfo.InstallType;
            String packageName = gameInfo.GamePackageName;
            appInfo = null;
            if (installType == 1) {
                loadLocalAppInfo(packageName);
            } else {
                loadRemoteAppInfo(packageName);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        VLog.d("CommonStateTextView", "onAttachedToWindow hashCode:" + this.hashCode());
        // EventBus throws if a subscriber registers twice, so re-attaching after an earlier attach
        // would fail without this check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (gameInfo != null) {
            // Adds the listener back on attach because onDetachedFromWindow removes it.
            FileDownListenerDispatcher.addListener(gameInfo.GameDownloadUrl, downloadListener);
        }
    }

    @Override
    public void onClick(View v) {
        if (appInfo != null) {
            switch (appInfo.state) {
                case 1:
                    onContent();
                    break;
                case 2:
                    onEmpty();
                    break;
                case 3:
                case 9:
                case 11:
                    onError();
                    break;
                case 4:
                    onRetry();
                    break;
                default:
                    break;
            }
        } else {
            onLoading();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        VLog.d("CommonStateTextView", "onDetachedFromWindow");
        // Removes from the same URL used on attach; if that URL changes in between, the removal
        // misses the registration.
        if (gameInfo != null) {
            FileDownListenerDispatcher.removeListener(gameInfo.GameDownloadUrl, downloadListener);
        }
    }

    /**
     * With isOutInstall set, the state is forced to 4 on the passed object itself, so the caller's
     * AppInfo changes too.
     */
    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
        if (gameInfo != null&&gameInfo.isOutInstall) {
            appInfo.state = 4;
        }
        updateStateText(appInfo);
    }

    public void setGameInfo(GameInfo gameInfo) {
        VLog.d("CommonStateTextView", " setGameInfo " + gameInfo.GameName + "======" + gameInfo.GamePackageName);
        this.appInfo = null;
        // The listener is removed under the old game's URL before gameInfo is replaced; otherwise
        // it would stay registered there and that download's callbacks would repaint this view.
        if (this.gameInfo != null) {
            FileDownListenerDispatcher.removeListener(this.gameInfo.GameDownloadUrl, downloadListener);
        }
        this.gameInfo = gameInfo;
        int installType = this.gameInfo.InstallType;
        String packageName = this.gameInfo.GamePackageName;
        if (installType == 1) {
            loadLocalAppInfo(packageName);
        } else {
            loadRemoteAppInfo(packageName);
        }
        // Registers only after the lookup starts. The lookup result comes back later, so an early
        // download callback fills a fresh AppInfo through setDownBean.
        FileDownListenerDispatcher.addListener(this.gameInfo.GameDownloadUrl, downloadListener);
    }


}
