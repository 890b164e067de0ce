/*
 * List-row download button that keeps its label in step with an app's state and with live progress
 * events. setAppInfo looks up the game for the app's package through HomePreInfoManager and links
 * it into the AppInfo. It also moves the progress listener from the old game's download URL to the
 * new one and redraws at once on the caller's thread. The listener is also added on attach and
 * removed on detach, both keyed by gameInfo.GameDownloadUrl. setGameInfo replaces the game without
 * moving the listener, so a later removal uses whatever URL gameInfo then holds.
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

public class DownStateTextView extends CommonStateView implements View.OnClickListener {


    public DownStateTextView(Context context) {
        super(context);
        initClickListener();
    }

    public DownStateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initClickListener();
    }

    public DownStateTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initClickListener();
    }

    private void initClickListener() {
        setOnClickListener(this);
    }

    /**
     * Same early returns and state mapping as the detail button, except that no VPN icon is kept
     * and the no-Wi-Fi label uses a different grey.
     */
    private void updateState(final AppInfo info) {
        if (gameInfo != null && gameInfo.isOutInstall) {
            setBackgroundResource(R.drawable.bg_down_app_btn_solid);
            setTextColor(getResources().getColor(R.color.blue_306fe5));
            setText("打开");
            return;
        }

        if (info == null) {
            return;
        }

        String label;
        switch (info.state) {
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
                // Reads the appInfo field, which setAppInfo sets to the same object before calling
                // here.
                label = appInfo.getDownProgress();
                break;
            case 2:
                setBackgroundResource(R.drawable.bg_down_app_btn_solid_blue);
                setTextColor(getResources().getColor(R.color.white));
                label = "安装";
                break;
            case 3:
                // Wi-Fi is checked at redraw time, so the label does not change on its own when
                // the connection changes.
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
                setText("打开");
                return;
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
                label = "安装错误";
                break;
            default:
                return;
        }

        setText(label);
    }


    @Override
    public void onClick(View v) {
        // States 3 and 9 restart through onError, 2 installs, 4 opens and 1 stops; state 11 has no
        // branch here, so such a click does nothing.
        if (appInfo != null) {
            switch (appInfo.state) {
                case 3:
                case 9:
                    onError();
                    break;
                case 2:
                    onEmpty();
                    break;
                case 4:
                    onRetry();
                    break;
                case 1:
                    onContent();
                    break;

            }
        } else {
            onLoading();
        }
    }


    /**
     * app must not be null, because its packageName is read for the lookup.
     */
    public void setAppInfo(AppInfo app) {
        appInfo = app;
        // Detaches from the previous game's URL first, so this view stops receiving that game's
        // events.
        if (gameInfo != null) {
            FileDownListenerDispatcher.removeListener(gameInfo.GameDownloadUrl, downListener);
        }
        // The lookup result replaces any game set through setGameInfo and may be null, which also
        // clears appInfo.gameInfo.
        this.gameInfo = HomePreInfoManager.INSTANCE.getGameInfoForPackageName(app.packageName);
        appInfo.gameInfo = gameInfo;

        if (gameInfo != null) {
            FileDownListenerDispatcher.addListener(gameInfo.GameDownloadUrl, downListener);
        }

        // Forcing state 4 sends a click to onRetry, which launches the installed package; the
        // label is already drawn by updateState's isOutInstall branch.
        if (gameInfo != null && gameInfo.isOutInstall) {
            app.state = 4;
        }
        // Not posted, unlike the detail button, so this runs on the caller's thread.
        updateState(app);
    }


    public void setDownBean(DownBean bean) {
        if (appInfo == null) {
            appInfo = new AppInfo();
        }
        setAppInfo(bean.fillAppInfo(appInfo));
    }

    public void setGameInfo(GameInfo gameInfo) {
        this.gameInfo = gameInfo;
    }


    /**
     * Only onProgress and onCode change the view; the other events are ignored, so the state label
     * stays until one of those two fires or setAppInfo runs again.
     */
    private final FileDownListener downListener = new FileDownListener() {
        @Override
        public void onBegin(DownBean downBean) {
        }

        @Override
        public void onPending(DownBean downBean) {
        }

        @Override
        public void onConnected(DownBean downBean) {

        }

        @Override
        public void onProgress(int progress) {

            // The progress value becomes an unpacking percentage, for example 45 shows "解压中45%";
            // post puts setText on the UI thread.
            post(() -> setText("解压中" + progress + "%"));
        }

        @Override
        public void onCode(int code) {

            // The code is shown as an install percentage, for example 80 shows "安装中80%".
            post(() -> setText("安装中" + code + "%"));
        }

        @Override
        public void onProgressBean(DownBean downBean) {

        }

        @Override
        public void onPaused() {

        }

        @Override
        public void onCompleteNotify() {

        }

        @Override
        public void onError() {

        }

        @Override
        public void onWarn() {

        }

        @Override
        public void onComplete() {

        }

        @Override
        public void onRetry() {

        }
    };


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers again when the view returns to a window, matching the removal in
        // onDetachedFromWindow.
        if (gameInfo != null) {
            FileDownListenerDispatcher.addListener(gameInfo.GameDownloadUrl, downListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        VLog.d("CommonStateTextView", "onDetachedFromWindow");
        // Removes the listener under the current gameInfo's URL so a detached view receives no
        // more progress events.
        if (gameInfo != null) {
            FileDownListenerDispatcher.removeListener(gameInfo.GameDownloadUrl, downListener);
        }

    }

}
