/*
 * Base text-view button that turns a click, routed by a subclass through the StateListener
 * callbacks, into a download, stop, install or launch action for the app it shows. Subclasses fill
 * the shared appInfo and gameInfo fields and pick a callback from appInfo.state. The callbacks act
 * on those two fields and on the DownloadManager singleton. Starting a download from onLoading or
 * opening an app from onRetry requires a logged-in session, and installing on newer Android first
 * needs the install-unknown-apps permission.
 */
package com.alviren.loh.ui.widget.stateview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import app.data.remote.PositionReporter;
import app.store.UserSession;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.alviren.data.bean.AppInfo;
import com.alviren.data.bean.GameInfo;
import com.alviren.loh.dialog2.WifiDownloadDialog;
import com.alviren.loh.download.DownloadManager;
import com.alviren.loh.installer.InstallDialogHelper;
import com.alviren.loh.ui.activity.HomeActivity;
import com.alviren.loh.ui.widget.stateview.listener.StateListener;
import com.alviren.loh.util.PageNavigator;
import com.alviren.loh.util.VpnStarter;
import com.ixridex.hw.R;

import java.io.File;

public abstract class CommonStateView extends AppCompatTextView implements StateListener {
    /**
     * Set by subclasses and read by onContent, onError, onEmpty and onRetry as the app this button
     * stands for.
     */
    protected AppInfo appInfo;
    /**
     * Game record paired with appInfo; it may be null, and onLoading, onEmpty and onRetry check it
     * before reading its fields.
     */
    protected GameInfo gameInfo;

    public CommonStateView(Context context) {
        super(context);
    }

    public CommonStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onLoading() {
        // When not logged in, the login page opens and nothing starts, so the user has to click
        // again after signing in.
        if (!UserSession.getInstance().isLoggedIn()) {
            PageNavigator.openLogin(getContext());
            return;
        }

        // No download starts when there is no game record or when its state is 13.
        if (gameInfo != null && gameInfo.state != 13) {
            DownloadManager.INSTANCE.startDownload(gameInfo);
        }
    }

    @Override
    public void onContent() {
        // Apps with ConfigType 3 are left alone: nothing is stopped and nothing is reported.
        if (appInfo != null && appInfo.ConfigType == 3) {
            return;
        }
        // Stops the transfer keyed by the app's URL, then passes the linked game to
        // PositionReporter.reportGameResume.
        DownloadManager.INSTANCE.stopDownload(appInfo.url);
        PositionReporter.reportGameResume(appInfo.gameInfo);
    }

    @Override
    public void onError() {
        // On Wi-Fi the download restarts at once; otherwise nothing starts until the user confirms
        // in the dialog.
        if (DownloadManager.INSTANCE.isWifiConnected()) {
            GameInfo info = appInfo.gameInfo;
            // Falls back to a GameInfo built from the AppInfo when none is linked, so
            // startDownload is handed a record.
            if (info == null) {
                info = appInfo.transformGameInfo();
            }
            DownloadManager.INSTANCE.startDownload(info);
        } else {
            WifiDownloadDialog dialog = new WifiDownloadDialog(getContext(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The which value is compared with the dialog's view ids, tv_cancel and
                    // tv_sure, rather than with the standard DialogInterface button constants.
                    switch (which) {
                        case R.id.tv_cancel:
                            dialog.dismiss();
                            break;
                        case R.id.tv_sure:
                            dialog.dismiss();
                            // Confirming calls startAll instead of restarting only this app, then
                            // sets the 4G-download flag.
                            DownloadManager.INSTANCE.startAll();
                            DownloadManager.INSTANCE.setIs4GDownload(true);
                            break;
                    }
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onEmpty() {

        // Android 11+: ask for the permission to install unknown apps first
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !getContext().getPackageManager().canRequestPackageInstalls()) {
            // The package: URI scopes the settings page to this app's own package.
            Uri packageUri = Uri.parse("package:" + getContext().getPackageName());
            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
            getContext().startActivity(intent);
            // Any Activity other than HomeActivity is closed once settings opens; the install is
            // not resumed afterwards, so the user clicks again on return.
            if (getContext() instanceof Activity && !(getContext() instanceof HomeActivity)) {
                ((Activity) getContext()).finish();
            }
            return;
        }

        // Installs only when InstallType is 1 and the file at appInfo.downPath exists; in every
        // other case the click does nothing.
        if (gameInfo != null && appInfo != null && gameInfo.InstallType == 1) {

            File file = new File(appInfo.downPath);
            if (file.exists()) {
                InstallDialogHelper.installApk(getContext(), file.getAbsolutePath());
            }

        }
    }

    @Override
    public void onRetry() {
        if (!UserSession.getInstance().isLoggedIn()) {
            PageNavigator.openLogin(getContext());
            return;
        }
        // InstallType 1 games open their package through AppUtils when isOutInstall is set and
        // otherwise show a not-installed toast; every other app is started through VpnStarter with
        // appInfo.packageName.
        if (gameInfo != null && gameInfo.InstallType == 1) {
            if (gameInfo.isOutInstall) {
                AppUtils.launchApp(gameInfo.GamePackageName);
            } else {
                ToastUtils.showShort("本地游戏未安装");
            }
        } else {
            VpnStarter.startVpn(getContext(), appInfo.packageName);
        }
    }

}
