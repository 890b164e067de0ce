/*
 * Shows a game's update state, with state 4 drawn as 更新 and 11 as 更新错误. setAppInfo looks up the
 * GameInfo by package name through HomePreInfoManager and moves the download listener onto that
 * game's URL. The listener only rewrites text for unpack and install progress and for completion.
 * A tap on state 4 starts a download with DownloadManager, picking the incremental update URL when
 * the installed build is new enough.
 */
package com.alviren.loh.ui.widget.stateview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import app.store.HomePreInfoManager;

import com.alviren.data.bean.AppInfo;
import com.alviren.data.bean.GameInfo;
import com.alviren.loh.download.DownBean;
import com.alviren.loh.download.DownloadManager;
import com.alviren.loh.download.FileDownListener;
import com.alviren.loh.download.FileDownListenerDispatcher;
import com.alviren.yl.R;
import com.lody.virtual.helper.utils.VLog;

/**
 * 通用的游戏状态View
 */
public class UpdateStateTextView extends CommonStateView implements View.OnClickListener {

    public UpdateStateTextView(Context context) {
        super(context);
        initView();
    }

    public UpdateStateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public UpdateStateTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setOnClickListener(this);
    }

    /**
     * Both fields are printed to stdout before drawing. Codes without a case, including 10 and 13,
     * return before setText and keep the old label.
     */
    private void updateStateText(AppInfo appInfo) {
        System.out.println("bean.updateState:" + appInfo.updateState);
        System.out.println("bean.state:" + appInfo.state);
        String label;
        switch (appInfo.state) {
            case 0:
                setBackgroundResource(R.drawable.bg_down_app_btn_solid_grey);
                setTextColor(getResources().getColor(com.ixridex.hw.R.color.grey_979aad));
                label = "等待中";
                break;
            case 1:
                setBackgroundResource(R.drawable.bg_down_app_btn_solid);
                setTextColor(getResources().getColor(R.color.blue_306fe5));
                // Uses the field, which setAppInfo assigns before calling here, so it is the same
                // object as the parameter.
                label = this.appInfo.getDownProgress();
                break;
            case 2:
                setBackgroundResource(R.drawable.bg_down_app_btn_solid_blue);
                setTextColor(getResources().getColor(R.color.white));
                label = "安装";
                break;
            case 3:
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
                label = "更新";
                break;
            case 5:
                setBackgroundResource(R.drawable.bg_down_app_btn_solid_blue);
                setTextColor(getResources().getColor(R.color.white));
                label = "解压中";
                break;
            case 6:
                setBackgroundResource(R.drawable.bg_down_app_btn_solid_grey);
                setTextColor(getResources().getColor(com.ixridex.hw.R.color.grey_979aad));
                label = "待下载";
                break;
            case 7:
                setBackgroundResource(R.drawable.bg_down_app_btn_solid_blue);
                setTextColor(getResources().getColor(R.color.white));
                label = "安装中";
                break;
            case 9:
                setBackgroundResource(R.drawable.bg_down_app_btn_solid);
                setTextColor(getResources().getColor(R.color.blue_306fe5));
                label = "重试";
                break;
            case 11:
                setBackgroundResource(R.drawable.bg_down_app_btn_solid_orange);
                setTextColor(getResources().getColor(com.ixridex.hw.R.color.orange_ff892a));
                label = "更新错误";
                break;
            default:
                return;
        }
        setText(label);
    }

    /**
     * Only onProgress, onCode and onCompleteNotify change anything, and each one posts a text
     * change without touching appInfo.state.
     */
    private final FileDownListener downloadListener = new FileDownListener() {
        @Override
        public void onBegin(DownBean bean) {
        }

        @Override
        public void onPending(DownBean bean) {
        }

        @Override
        public void onConnected(DownBean bean) {
        }

        @Override
        public void onProgressBean(DownBean bean) {
        }

        @Override
        public void onProgress(int progress) {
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
        public void onCompleteNotify() {
            // Shows 打开 while the state stays as it was, so the next updateStateText draws the old
            // label again.
            post(() -> {
                setText("打开");
            });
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
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-adds the listener removed on detach; it does nothing until setAppInfo has resolved a
        // GameInfo.
        if (gameInfo != null) {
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
                case 3:
                case 9:
                    onError();
                    break;
                case 4:
                    // only start an update when the installed version is older
                    if (!appInfo.versionName.equals(appInfo.installVersionName) || appInfo.versionCode > appInfo.installVersionCode) {
                        // The local shadows the field. When appInfo.gameInfo is the object
                        // setAppInfo stored, changing its URL also changes the field's URL.
                        GameInfo gameInfo = appInfo.gameInfo;
                        if (gameInfo == null)
                            gameInfo = appInfo.transformGameInfo();
                        // Picks the update URL only for installs at or above the full-update
                        // bound. With a bound of 5, installVersionCode 7 downloads from
                        // GameUpdateDownloadUrl, while 3 keeps the full GameDownloadUrl.
                        if (appInfo.installVersionCode >= gameInfo.GameFullUpdateUnderInternalVersion) {
                            // The listener is removed under the old URL before it is overwritten,
                            // because later removals look it up by the current URL.
                            FileDownListenerDispatcher.removeListener(gameInfo.GameDownloadUrl, downloadListener);
                            gameInfo.GameDownloadUrl = gameInfo.GameUpdateDownloadUrl;
                        }
                        DownloadManager.INSTANCE.startDownload(gameInfo);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        VLog.d("CommonStateTextView", "onDetachedFromWindow");
        if (gameInfo != null) {
            FileDownListenerDispatcher.removeListener(gameInfo.GameDownloadUrl, downloadListener);
        }
    }

    /**
     * Takes the GameInfo from HomePreInfoManager by package name and stores it in both the field
     * and appInfo.gameInfo. If none is found, no listener is registered and a state-4 tap falls
     * back to transformGameInfo.
     */
    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
        if (gameInfo != null) {
            // Unregisters from the previous game's URL before the lookup replaces gameInfo, so a
            // rebound view doesn't keep getting the old game's callbacks.
            FileDownListenerDispatcher.removeListener(gameInfo.GameDownloadUrl, downloadListener);
        }
        gameInfo = HomePreInfoManager.INSTANCE.getGameInfoForPackageName(appInfo.packageName);
        appInfo.gameInfo = gameInfo;
        if (gameInfo != null) {
            FileDownListenerDispatcher.addListener(gameInfo.GameDownloadUrl, downloadListener);
        }
        updateStateText(appInfo);
    }
}
