package com.alviren.loh.download;

import com.alviren.data.bean.AppInfo;
import com.alviren.data.bean.GameInfo;

import app.store.HomePreInfoManager;

/**
 * One download and what follows it (unzip, install). The state codes:
 * 0 waiting, 1 downloading, 2 install by the system, 3 paused or waiting for Wi-Fi, 4 done,
 * 5 unzipping, 6 queued, 7 installing, 9 download failed, 10 install failed, 11 update failed,
 * 13 coming soon.
 */
public class DownBean {

    public String url;
    public String packageName;
    public String appName;
    public String iconUrl;
    /**
     * 下载文件位置
     */
    public String downPath = "";
    /**
     * 安装用的apk位置（xapk解压后为解压出的apk）
     */
    public String installApkPath;
    public String obbPath = "";

    public int state = 0;
    /**
     * 0 Google 组件, 1 加速器, 2 游戏
     */
    public int type;
    /**
     * 0 apk, 1 系统安装, 2 资源, 3 zip(xapk)
     */
    public int installType;
    public int configType = -1;

    public String versionName;
    public int versionCode;

    /**
     * FileDownloader 任务 id
     */
    public int downloadId;
    public long totalBytes;
    public long currentBytes;
    /**
     * KB/s
     */
    public int speed;

    public String installPath;
    public String appCachePath;
    public String appData;

    /**
     * Set when the install has to ask for the permission to install unknown apps first.
     */
    public boolean needsRetry;

    public GameInfo getGameInfo() {
        return HomePreInfoManager.INSTANCE.getGameInfoForPackageName(packageName);
    }

    /**
     * Not yet finished: every state but 4.
     */
    public boolean isInProgress() {
        return state != 4;
    }

    /**
     * Copies this download onto the given record (a new one when null) and returns it.
     */
    public AppInfo fillAppInfo(AppInfo info) {
        if (info == null) {
            info = new AppInfo();
        }
        info.url = url;
        info.packageName = packageName;
        info.appName = appName;
        info.iconUrl = iconUrl;
        info.downPath = downPath;
        info.obbPath = obbPath;
        info.installApkPath = installApkPath;
        info.state = state;
        info.type = type;
        info.installType = installType;
        info.ConfigType = configType;
        info.versionName = versionName;
        info.versionCode = versionCode;
        info.totalBytes = totalBytes;
        info.currentBytes = currentBytes;
        info.speed = speed;
        if (installPath != null) {
            info.installPath = installPath;
        }
        if (appCachePath != null) {
            info.appCachePath = appCachePath;
        }
        return info;
    }

    @Override
    public String toString() {
        return "DownBean{" +
                "url='" + url + '\'' +
                ", packageName='" + packageName + '\'' +
                ", appName='" + appName + '\'' +
                ", downPath='" + downPath + '\'' +
                ", installApkPath='" + installApkPath + '\'' +
                ", obbPath='" + obbPath + '\'' +
                ", state=" + state +
                ", type=" + type +
                ", installType=" + installType +
                ", configType=" + configType +
                ", versionName='" + versionName + '\'' +
                ", versionCode=" + versionCode +
                ", downloadId=" + downloadId +
                ", totalBytes=" + totalBytes +
                ", currentBytes=" + currentBytes +
                ", installPath='" + installPath + '\'' +
                ", appCachePath='" + appCachePath + '\'' +
                '}';
    }
}
