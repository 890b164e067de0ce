/*
 * A text button that shows and acts on the download or install state of one game. setGameInfo
 * clears the cached appInfo, moves the download listener from the old download URL to the new one,
 * and looks up the stored AppInfo by package name on a background thread. Download callbacks and
 * the lookup results feed setAppInfo, which renders the state through updateButtonState as a
 * background, text colour and label. EventBus events for external installs and app deletions
 * change or reload that state. Listener and bus registration follow window attach and detach, and
 * clicks dispatch on appInfo.state to the inherited handlers.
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

public class CommonStateTextView extends CommonStateView implements View.OnClickListener {

    /**
     * One instance per view, so the same object can be added to and removed from
     * FileDownListenerDispatcher under the game's download URL.
     */
    private final FileDownListener downloadListener = new FileDownListener() {

        @Override
        public void onProgressBean(DownBean downBean) {
            setDownBean(downBean);
        }

        @Override
        public void onProgress(int progress) {
            // post runs the text change on the view's UI thread, so these callbacks can be invoked
            // from any thread; the label is "解压中" followed by the percentage.
            CommonStateTextView.this.post(() -> {
                CommonStateTextView.this.setText("解压中" + progress + "%");
            });
        }

        @Override
        public void onCode(int code) {
            // The code value is shown as a percentage after "安装中".
            CommonStateTextView.this.post(() -> {
                CommonStateTextView.this.setText("安装中" + code + "%");
            });
        }

        @Override
        public void onPaused() {
        }

        @Override
        public void onBegin(com.alviren.loh.download.DownBean downBean) {
            VLog.d("CommonStateTextView", "delete DownBean:" + downBean.toString());
            // Drops the cached state and re-reads it from the database, choosing the local or
            // normal lookup by InstallType, as setGameInfo does.
            appInfo = null;
            if (gameInfo != null && gameInfo.InstallType == 1) {
                loadLocalAppInfo(gameInfo.GamePackageName);
            } else {
                loadAppInfo(gameInfo.GamePackageName);
            }
        }

        @Override
        public void onPending(DownBean downBean) {
            setDownBean(downBean);
        }

        @Override
        public void onConnected(DownBean downBean) {
            setDownBean(downBean);
        }

        @Override
        public void onError() {

        }

        @Override
        public void onWarn() {

        }

        @Override
        public void onRetry() {

        }

        @Override
        public void onCompleteNotify() {

        }

        @Override
        public void onComplete() {
        }

    };

    public CommonStateTextView(Context context) {
        super(context);
        setupClickListener();
    }

    public CommonStateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupClickListener();
    }

    public CommonStateTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupClickListener();
    }

    private void setupClickListener() {
        setOnClickListener(this);
    }

    /**
     * Runs the DAO query on a cached background thread; onSuccess receives the row, or null when
     * the package has no record.
     */
    private void loadAppInfo(String packageName) {
        VLog.d("CommonStateTextView", "loadAppInfo packageName:" + packageName);
        ThreadUtils.executeByCached(new ThreadUtils.SimpleTask<AppInfo>() {
            @Override
            public AppInfo doInBackground() {
                return AppDatabase.getInstance().getAppInfoDao().getAppByPackageName(packageName);
            }

            @Override
            public void onSuccess(AppInfo result) {
                // The view may have been given another game while the query ran, for example after
                // recycling in a list, so a result for a different package is discarded.
                if (!packageName.equals(gameInfo.GamePackageName)) {
                    return;
                }
                // With no record, appInfo stays null: the button shows "敬请期待" in orange when the
                // game's own state is 13, otherwise a blue "下载", and a later click goes to
                // onLoading.
                if (result == null) {
                    if(gameInfo.state == 13){
                        CommonStateTextView.this.setBackgroundResource(R.drawable.bg_down_app_btn_solid_orange);
                        CommonStateTextView.this.setTextColor(getResources().getColor(com.ixridex.hw.R.color.orange_ff892a));
                        CommonStateTextView.this.setText("敬请期待");
                    }else {
                        CommonStateTextView.this.setBackgroundResource(R.drawable.bg_down_app_btn_solid_blue);
                        CommonStateTextView.this.setTextColor(getResources().getColor(R.color.white));
                        CommonStateTextView.this.setText("下载");
                    }
                    return;
                }
                //适用于针对所有游戏的整包更新
                if (result.state == 4) {
                    // Example: an installed version code of 5 with a threshold of 7 turns state 4
                    // into 11, so the button shows "更新" and the row carries the game; at version 7
                    // it stays 4 and shows "打开".
                    if (result.installVersionCode < gameInfo.getGameFullUpdateUnderVersion()) {
                        result.state = 11;
                        result.gameInfo = gameInfo;
                    }
                }
                CommonStateTextView.this.setAppInfo(result);
            }
        });
    }

    /**
     * Lookup used for InstallType 1. When no row exists but the game is marked as installed
     * outside, it builds a fresh AppInfo with state 4 so the button shows "打开"; otherwise it shows
     * the same "敬请期待" or "下载" look as loadAppInfo.
     */
    private void loadLocalAppInfo(String packageName) {
        VLog.d("CommonStateTextView", "loadLocalAppInfo packageName:" + packageName);
        ThreadUtils.executeByCached(new ThreadUtils.SimpleTask<AppInfo>() {
            @Override
            public AppInfo doInBackground() {
                return AppDatabase.getInstance().getAppInfoDao().getAppByPackageName(packageName);
            }

            @Override
            public void onSuccess(AppInfo result) {
                if (!packageName.equals(gameInfo.GamePackageName)) {
                    return;
                }
                if (result == null) {
                    VLog.d("CommonStateTextView", "loadLocalAppInfo onSuccess1 " + packageName);
                    if (gameInfo.isOutInstall) {
                        VLog.d("CommonStateTextView", "loadLocalAppInfo onSuccess4 " + packageName);
                        result = new AppInfo();
                        result.state = 4;
                    } else {
                        if(gameInfo.state == 13){
                            CommonStateTextView.this.setBackgroundResource(R.drawable.bg_down_app_btn_solid_orange);
                            CommonStateTextView.this.setTextColor(getResources().getColor(com.ixridex.hw.R.color.orange_ff892a));
                            CommonStateTextView.this.setText("敬请期待");

                        } else {
                            VLog.d("CommonStateTextView", "loadLocalAppInfo onSuccess5 " + packageName);
                            CommonStateTextView.this.setBackgroundResource(R.drawable.bg_down_app_btn_solid_blue);
                            CommonStateTextView.this.setTextColor(getResources().getColor(R.color.white));
                            CommonStateTextView.this.setText("下载");
                        }
                        return;
                    }
                }
                CommonStateTextView.this.setAppInfo(result);
            }
        });
    }


    /**
     * Maps each state code to a background, text colour and label. Codes -1 and 6 share one look,
     * and a code not listed leaves the current look unchanged. A null appInfo is ignored.
     */
    private void updateButtonState(AppInfo appInfo) {
        if (appInfo == null) return;
        VLog.d("CommonStateTextView", "AppInfo:" + gameInfo.GameName + appInfo.state);
        switch (appInfo.state) {
            case -1:
            case 6:
                setBackgroundResource(R.drawable.bg_down_app_btn_solid_grey);
                setTextColor(getResources().getColor(com.ixridex.hw.R.color.grey_979aad));
                setText("待下载");
                break;
            case 0:
                setBackgroundResource(R.drawable.bg_down_app_btn_solid_grey);
                setTextColor(getResources().getColor(com.ixridex.hw.R.color.grey_979aad));
                setText("等待中");
                break;
            case 1:
                setBackgroundResource(R.drawable.bg_down_app_btn_solid);
                setTextColor(getResources().getColor(R.color.blue_306fe5));
                // During a download the label is the progress text taken from appInfo rather than
                // a fixed word.
                setText(appInfo.getDownProgress());
                break;
            case 3:
                // Wi-Fi is checked only when this state is rendered, so the label changes between
                // "继续" and "待WIFI" on the next update, not when connectivity changes.
                if (DownloadManager.INSTANCE.isWifiConnected()) {
                    setBackgroundResource(R.drawable.bg_down_app_btn_solid_orange);
                    setTextColor(getResources().getColor(com.ixridex.hw.R.color.orange_ff892a));
                    setText("继续");
                } else {
                    setBackgroundResource(R.drawable.bg_down_app_btn_solid_grey);
                    setTextColor(getResources().getColor(com.ixridex.hw.R.color.grey_979aad));
                    setText("待WIFI");
                }
                break;
            case 2:
                setBackgroundResource(R.drawable.bg_down_app_btn_solid_blue);
                setTextColor(getResources().getColor(R.color.white));
                setText("安装");
                break;
            case 7:
                setBackgroundResource(R.drawable.bg_down_app_btn_solid_blue);
                setTextColor(getResources().getColor(R.color.white));
                setText("安装中");
                break;
            case 5:
                setBackgroundResource(R.drawable.bg_down_app_btn_solid_blue);
                setTextColor(getResources().getColor(R.color.white));
                setText("解压中");
                break;
            case 9:
                setBackgroundResource(R.drawable.bg_down_app_btn_solid_orange);
                setTextColor(getResources().getColor(com.ixridex.hw.R.color.orange_ff892a));
                setText("重试");
                break;
            case 4:
                setBackgroundResource(R.drawable.bg_down_app_btn_solid);
                setTextColor(getResources().getColor(R.color.blue_306fe5));
                setText("打开");
                break;
            case 11:
                setBackgroundResource(R.drawable.bg_down_app_btn_solid_blue);
                setTextColor(getResources().getColor(R.color.white));
                setText("更新");
                break;
            case 10:
                setBackgroundResource(R.drawable.bg_down_app_btn_solid_orange);
                setTextColor(getResources().getColor(com.ixridex.hw.R.color.orange_ff892a));
                setText("安装出错");
                break;
            case 13:
                setBackgroundResource(R.drawable.bg_down_app_btn_solid_orange);
                setTextColor(getResources().getColor(com.ixridex.hw.R.color.orange_ff892a));
                setText("敬请期待");
                break;
        }
    }

    /**
     * appInfo is created at once if missing, but filling it from the DownBean is posted to the UI
     * thread; the filled object returned by fillAppInfo becomes the new appInfo through
     * setAppInfo.
     */
    private void setDownBean(DownBean bean) {
        if (appInfo == null) {
            appInfo = new com.alviren.data.bean.AppInfo();
        }
        post(() -> {
            setAppInfo(bean.fillAppInfo(appInfo));
        });
    }


    /**
     * States 3, 9 and 11 go to onError, 1 to onContent, 4 to onRetry and 2 to onEmpty. Other
     * states do nothing; a missing AppInfo goes to onLoading.
     */
    @Override
    public void onClick(View v) {
        if (appInfo != null) {
            switch (appInfo.state) {
                case 3:
                case 9:
                case 11:
                    onError();
                    break;
                case 1:
                    onContent();
                    break;
                case 4:
                    onRetry();
                    break;
                case 2:
                    onEmpty();
                    break;
            }
        } else {
            // appInfo is null while a lookup is pending, or after one found no record.
            onLoading();
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        VLog.d("CommonStateTextView", "onAttachedToWindow hashCode:" + this.hashCode());
        // The isRegistered guard keeps repeated attaches from registering twice, which EventBus
        // refuses.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Detach removes the download listener, so re-attaching a view that already has a game
        // subscribes it again.
        if (gameInfo != null) {
            FileDownListenerDispatcher.addListener(gameInfo.GameDownloadUrl, downloadListener);
        }
    }

    /**
     * Only reacts to events whose package name equals this game's, and only for InstallType
     * 1. It sets the "打开" look directly rather than going through updateButtonState.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOutInstallChanged(AppInstallEvent text) {
        if (gameInfo != null && gameInfo.GamePackageName.equals(text.getPackageName())) {
            if (gameInfo.InstallType == 1) {
                // Stores the event's installed flag on gameInfo, where setAppInfo and
                // loadLocalAppInfo later read it.
                gameInfo.isOutInstall = text.isInstalled();
                if (appInfo == null) {
                    appInfo = new AppInfo();
                }
                // Sets state 4 before changing the look, so a click now goes to onRetry.
                appInfo.state = 4;
                CommonStateTextView.this.setBackgroundResource(R.drawable.bg_down_app_btn_solid);
                CommonStateTextView.this.setTextColor(getResources().getColor(R.color.blue_306fe5));
                CommonStateTextView.this.setText("打开");
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppDeleted(InfoHolders.InfoHolder holder) {
        System.out.println("AppStateEvent Deleted");
        // Only a deletion of this game's package triggers a reload; the cleared appInfo is
        // refilled by the lookup or left null when the record is gone.
        if (gameInfo != null && gameInfo.GamePackageName.equals(holder.getInfo().packageName)) {
            int installType = gameInfo.InstallType;
            String packageName = gameInfo.GamePackageName;
            appInfo = null;
            if (installType == 1) {
                loadLocalAppInfo(packageName);
            } else {
                loadAppInfo(packageName);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering from the bus and removing the download listener stops a detached view from
        // receiving updates and drops the dispatcher's reference to this listener.
        super.onDetachedFromWindow();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        VLog.d("CommonStateTextView", "onDetachedFromWindow");
        if (gameInfo != null) {
            FileDownListenerDispatcher.removeListener(gameInfo.GameDownloadUrl, downloadListener);
        }
    }


    /**
     * Replaces the cached state and redraws. When the game is marked as installed outside, any
     * incoming state is overridden to 4, so the button shows "打开" whatever the download reports.
     */
    public void setAppInfo(com.alviren.data.bean.AppInfo info) {
        this.appInfo = info;
        if (gameInfo !=null && gameInfo.isOutInstall){
            appInfo.state = 4;
        }

            updateButtonState(appInfo);
    }

    /**
     * Order matters: the listener is removed under the old game's URL before gameInfo is replaced,
     * because that URL can no longer be found afterwards. It is then added under the new URL once
     * loading starts. The gameInfo argument must be non-null, as it is dereferenced at once.
     */
    public void setGameInfo(com.alviren.data.bean.GameInfo gameInfo) {
        VLog.d("CommonStateTextView", " setGameInfo " + gameInfo.GameName + "======" + gameInfo.GamePackageName);
        this.appInfo = null;
        if (this.gameInfo != null) {
            FileDownListenerDispatcher.removeListener(this.gameInfo.GameDownloadUrl, downloadListener);
        }
        this.gameInfo = gameInfo;
        String packageName = gameInfo.GamePackageName;
        int installType = gameInfo.InstallType;

        if (installType == 1) {
            loadLocalAppInfo(packageName);
        } else {
            loadAppInfo(packageName);
        }
        FileDownListenerDispatcher.addListener(this.gameInfo.GameDownloadUrl, downloadListener);
    }

}
