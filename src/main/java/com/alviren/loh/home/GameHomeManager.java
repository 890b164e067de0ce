/*
 * Single enum instance that starts the game, queues downloads of the game, four Google service
 * packages and accelerator apps through DownloadManager, and syncs stored AppInfo rows with games
 * installed inside VirtualCore. The download methods only turn a HomePreInfo into DownBean lists
 * or sub-lists and hand them over. updateHomeInfoState does its database and VirtualCore work on a
 * ThreadUtils cached thread and reports nothing back. Rows are shared through AppDatabase's
 * AppInfoDao and DownloadStore, so the sync pass relies on saveDownloadState writing a row that
 * getAppByPackageName can read back.
 */
package com.alviren.loh.home;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.config.PathConfig;

import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.SPUtils;
import com.alviren.data.bean.AppInfo;
import com.alviren.data.bean.GameAccelerator;
import com.alviren.data.bean.GameInfo;
import com.alviren.data.bean.GoogleThreePiece;
import com.alviren.data.database.AppDatabase;
import com.alviren.data.database.dao.AppInfoDao;
import com.alviren.data.reponse.HomePreInfo;
import com.alviren.loh.dialog.DialogManager;
import com.alviren.loh.download.DownBean;
import com.alviren.loh.download.DownloadManager;
import com.alviren.loh.download.DownloadStore;
import com.alviren.loh.ui.activity.StartVAAppActivity;
import com.alviren.loh.util.Md5Util;
import com.lody.virtual.client.core.VirtualCore;
import com.lody.virtual.remote.InstalledAppInfo;

import java.util.ArrayList;
import java.util.List;

public enum GameHomeManager {
    INSTANCE;

    public void runGame(Context activity) {
        // A non-empty saved package (neither null nor "") is launched through StartVAAppActivity;
        // otherwise the user picks from the dialog and no game starts here.
        String packageName = SPUtils.getInstance().getString("lol_vpn_package");
        if (!TextUtils.isEmpty(packageName)) {
            StartVAAppActivity.start(activity, packageName);
        } else {
            DialogManager.INSTANCE.showLolSpeddListDialog(activity);
        }
    }

    /**
     * A null info is ignored; otherwise the whole GameList goes to DownloadManager.startLOL, which
     * decides what to fetch.
     */
    public void startGameDown(HomePreInfo info) {
        if (info != null) {
            DownloadManager.INSTANCE.startLOL(info.GameList);
        }
    }

    /**
     * Builds one DownBean per service from GoogleThreePiece and queues all four in a single
     * startDownload call, in the order GMS, app store, game server, account server. Nothing is
     * queued when GoogleThreePiece is null.
     */
    public void startGoogleDown(HomePreInfo homePreInfo) {
        GoogleThreePiece threePiece = homePreInfo.GoogleThreePiece;
        if (threePiece != null) {
            List<DownBean> downInfos = new ArrayList<>();

            DownBean GoogleServerGMSbean = new DownBean();
            GoogleServerGMSbean.type = 0;
            GoogleServerGMSbean.installType = 0;
            // Chained assignment: appName and packageName both get the GMS package name.
            GoogleServerGMSbean.appName = GoogleServerGMSbean.packageName = threePiece.GoogleServerGMSPackageName;
            GoogleServerGMSbean.url = threePiece.GoogleServerGMS;
            // The file name is the MD5 of the URL, so one URL maps to one .apk path under
            // downloadDir.
            GoogleServerGMSbean.installApkPath = PathConfig.downloadDir + Md5Util.md5(GoogleServerGMSbean.url) + ".apk";
            downInfos.add(GoogleServerGMSbean);

            DownBean GoogleAppStorebean = new DownBean();
            GoogleAppStorebean.type = 0;
            GoogleAppStorebean.installType = 0;
            GoogleAppStorebean.appName = threePiece.GoogleAppStorePackageName;
            GoogleAppStorebean.url = threePiece.GoogleAppStore;
            GoogleAppStorebean.packageName = threePiece.GoogleAppStorePackageName;
            GoogleAppStorebean.installApkPath = PathConfig.downloadDir + Md5Util.md5(GoogleAppStorebean.url) + ".apk";
            downInfos.add(GoogleAppStorebean);

            DownBean GoogleGameServerbean = new DownBean();
            GoogleGameServerbean.type = 0;
            GoogleGameServerbean.installType = 0;
            GoogleGameServerbean.appName = threePiece.GoogleGameServerPackageName;
            GoogleGameServerbean.url = threePiece.GoogleGameServer;
            GoogleGameServerbean.packageName = threePiece.GoogleGameServerPackageName;
            GoogleGameServerbean.installApkPath = PathConfig.downloadDir + Md5Util.md5(GoogleGameServerbean.url) + ".apk";
            downInfos.add(GoogleGameServerbean);

            DownBean GoogleAccountServerbean = new DownBean();
            GoogleAccountServerbean.type = 0;
            GoogleAccountServerbean.installType = 0;
            GoogleAccountServerbean.url = threePiece.GoogleAccountServer;
            GoogleAccountServerbean.packageName = threePiece.GoogleAccountServerPackageName;
            GoogleAccountServerbean.installApkPath = PathConfig.downloadDir + Md5Util.md5(GoogleAccountServerbean.url) + ".apk";
            downInfos.add(GoogleAccountServerbean);

            DownloadManager.INSTANCE.startDownload(downInfos);
        }
    }

    /**
     * Precondition: when info is non-null, info.GameAccelerator is non-null too, because its
     * GameAcceleratorList is read directly.
     */
    public void startVPNDown(HomePreInfo info) {
        if (info != null) {
            List<GameAccelerator.GameAcceleratorInfo> acceleratorList = info.GameAccelerator.GameAcceleratorList;
            DownloadManager.INSTANCE.startVPN(acceleratorList);
        }
    }

    /**
     * Runs only when GameList has entries, yet the loop walks AllGameList, so GameList acts only
     * as the trigger. The work runs on a ThreadUtils cached-pool thread, so this returns at once
     * and callers get no completion signal.
     */
    public void updateHomeInfoState(HomePreInfo homePreInfo) {
        if (homePreInfo.GameList != null && homePreInfo.GameList.size() > 0) {
            ThreadUtils.executeByCached(new ThreadUtils.SimpleTask<Boolean>() {

                @Override
                public Boolean doInBackground() throws Throwable {
                    AppInfoDao appDao = AppDatabase.getInstance().getAppInfoDao();
                    for (GameInfo gameInfo : homePreInfo.AllGameList) {
                        AppInfo appInfo = appDao.getAppByPackageName(gameInfo.GamePackageName);
                        // Looks the game up inside VirtualCore for user 0; games not installed
                        // there are skipped and their rows stay untouched.
                        InstalledAppInfo installedAppInfo = VirtualCore.get().getInstalledAppInfo(gameInfo.GamePackageName, 0);
                        if (installedAppInfo != null) {
                            Log.i("setHomePreInfo", "appInfo: mVersionName:" + installedAppInfo.versionName + "  mVersionCode:" + installedAppInfo.versionCode);

                            // A game installed in VirtualCore but missing from the database gets a
                            // row: its DownBean is saved with state 4 through DownloadStore, then
                            // re-read so the install version fields can be filled. This relies on
                            // saveDownloadState having inserted a row under the same package name.
                            if (appInfo == null) {
                                DownBean downBean = DownloadManager.INSTANCE.getDownBean(gameInfo);
                                downBean.state = 4;
                                DownloadStore.saveDownloadState(downBean);
                                appInfo = appDao.getAppByPackageName(gameInfo.GamePackageName);
                                appInfo.installVersionCode = installedAppInfo.versionCode;
                                appInfo.installVersionName = installedAppInfo.versionName;
                                appDao.update(appInfo);
                                Log.i("setHomePreInfo", "appInfo  VA已安装游戏创建游戏信息:" + appInfo.appName);
                            }
                            // Writes only when the state, installed version name or installed
                            // version code differ from the stored row. This avoids an update on
                            // every sync.
                            boolean isChange = false;
                            if (appInfo.state != 4) {
                                appInfo.state = 4;
                                isChange = true;
                            }
                            // The isEmpty check runs first, so a null stored name is replaced
                            // before equals would compare against it.
                            if (TextUtils.isEmpty(appInfo.installVersionName) || !installedAppInfo.versionName.equals(appInfo.installVersionName)) {
                                appInfo.installVersionName = installedAppInfo.versionName;
                                isChange = true;
                            }
                            if (appInfo.installVersionCode != installedAppInfo.versionCode) {
                                appInfo.installVersionCode = installedAppInfo.versionCode;
                                isChange = true;
                            }
                            if (isChange) {
                                appDao.update(appInfo);
                            }
                            // Picks the next download when the installed code is below the
                            // full-update threshold: at or above
                            // GameFullUpdateUnderInternalVersion the update URL is used, below it
                            // the full download URL. Example with thresholds 120 and 100:
                            // installed 110 gives GameUpdateDownloadUrl, 90 gives GameDownloadUrl,
                            // 120 changes nothing.
                            if (appInfo.installVersionCode < gameInfo.getGameFullUpdateUnderVersion()) {
                                if (appInfo.installVersionCode >= gameInfo.GameFullUpdateUnderInternalVersion) {
                                    Log.i("saveToAppInfo", "appInfo update 2 GameUpdateDownloadUrl");
                                    appInfo.url = gameInfo.GameUpdateDownloadUrl;
                                } else {
                                    Log.i("saveToAppInfo", "appInfo update 3 GameDownloadUrl");
                                    appInfo.url = gameInfo.GameDownloadUrl;
                                }
                                // The row's target version becomes the full-update threshold with
                                // the package version name, written in an update separate from the
                                // one above.
                                appInfo.versionName = gameInfo.GamePackageVersion;
                                appInfo.versionCode = gameInfo.getGameFullUpdateUnderVersion();
                                Log.i("saveToAppInfo", "appInfo update 1  -->" + appInfo.toString());
                                appDao.update(appInfo);
                            }
                        }
                    }
                    // The Boolean result is not used; onSuccess ignores it.
                    return null;
                }

                @Override
                public void onSuccess(Boolean result) {

                }
            });
        }
    }


}
