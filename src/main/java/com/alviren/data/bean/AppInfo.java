/*
 * Room entity for one downloadable app or game: its APK source, the local APK and OBB paths,
 * version and install details, and a download state. The @Ignore fields (byte counts, speed, size
 * text, GameInfo, canOpen) live only in memory and feed the progress helpers. isDownloaded and
 * isObbExists need both state 4 and a file on disk. transformGameInfo copies a few stored fields
 * onto a new GameInfo.
 */
package com.alviren.data.bean;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;

import app.cache.FileSizeUtils;

import java.io.File;

/**
 * App信息
 */
@Entity
public class AppInfo {

    /**
     * With autoGenerate, Room treats 0 as unset and assigns a new key on insert, so new objects
     * should leave id at 0.
     */
    @PrimaryKey(autoGenerate = true)
    public int id;

    /**
     * apk下载地址
     */
    public String url;

    /**
     * 包名
     */
    public String packageName;
    /**
     * app名称
     */
    public String appName;

    /**
     * icon下载地址
     */
    public String iconUrl;


    /**
     * apk下载存储地址
     */
    public String downPath = "";

    /**
     * obb文件存储地址
     */
    public String obbPath = "";


    /**
     * 下载状态，4 为已下载
     */
    public int state = -1;
    /**
     * 更新状态
     */
    public int updateState = -1;
    /**
     * 类型
     */
    public int type;

    /**
     * 游戏配置类型
     */
    public int ConfigType = -1;

    /**
     * 安装包版本名
     */
    public String versionName;
    /**
     * 内部版本号，作为是否有更新包的标识
     */
    public int versionCode;

    /*
     * 安装包中包含的obb版本
     * */
    public int version = 13;

    /*------------------------应用安装信息------------------------*/
    public String installVersionName;
    public int installVersionCode;
    /**
     * 安装类型
     */
    public int installType;
    /**
     * 安装后的apk保存位置
     */
    public String installApkPath;

    //下载文件大小
    @Ignore
    public long totalBytes;

    //当前已下载文件大小
    @Ignore
    public long currentBytes;

    //下载速度
    @Ignore
    public int speed;

    /**
     * 应用安装位置（镜像文件路径）
     */
    public String installPath;

    /**
     * 游戏相对私有目录
     * 注意:不同的用户空间内无法应用此文件路径
     */
    public String appCachePath;


    //游戏大小
    @Ignore
    public String appSize;

    /**
     * Room does not store this field; transformGameInfo builds a new GameInfo rather than reading
     * or filling this one.
     */
    @Ignore
    public GameInfo gameInfo;

    /**
     * 游戏 是否可以打开
     */
    @Ignore
    public boolean canOpen;


    /**
     * The percentage is computed in long arithmetic before the int cast, so 512 of 1024 bytes
     * gives 50%. Any result of 100 or more is capped at 99%, so a finished download still reads
     * 99% here. A totalBytes of 0 returns 0% and avoids division by zero.
     */
    public String getDownProgress() {
        if (totalBytes != 0) {
            int progress = (int) ((currentBytes * 100) / totalBytes);
            if (progress >= 100) {
                progress = 99;
            }
            return progress + "%";

        }
        return "0%";
    }


    /**
     * Returns an empty string until totalBytes is known; after that it joins the formatted current
     * and total sizes with a slash.
     */
    public String getDownProgressText() {
        String msg = "";

        if (totalBytes != 0) {
            msg = FileSizeUtils.formatSize(currentBytes) + "/" + FileSizeUtils.formatSize(totalBytes);
        }
        return msg;
    }

    /**
     * State 4 alone is not enough: the APK must still exist at downPath, so a deleted file makes
     * this false.
     */
    public boolean isDownloaded() {
        if (state == 4) {
            return new File(downPath).exists();
        }
        return false;
    }

    /**
     * Does the same check as isDownloaded, but against obbPath, and only once state is 4.
     */
    public boolean isObbExists() {
        if (state == 4) {
            return new File(obbPath).exists();
        }
        return false;
    }

    @Override
    public String toString() {
        return "AppInfo{" +
                "id=" + id +
                ", url='" + url + '\'' +
                ", packageName='" + packageName + '\'' +
                ", appName='" + appName + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", downPath='" + downPath + '\'' +
                ", installApkPath='" + installApkPath + '\'' +
                ", obbPath='" + obbPath + '\'' +
                ", state=" + state +
                ", type=" + type +
                ", installType=" + installType +
                ", versionName='" + versionName + '\'' +
                ", versionCode=" + versionCode +
                ", installVersionName='" + installVersionName + '\'' +
                ", installVersionCode=" + installVersionCode +
                ", ConfigType=" + ConfigType +
                ", totalBytes=" + totalBytes +
                ", currentBytes=" + currentBytes +
                ", speed=" + speed +
                ", installPath='" + installPath + '\'' +
                ", appCachePath='" + appCachePath + '\'' +
                ", appSize='" + appSize + '\'' +
                ", gameInfo=" + gameInfo +
                '}';
    }

    /**
     * The download URL and the update URL both get the same url. versionCode becomes a string, so
     * 120 becomes "120", which getGameFullUpdateUnderVersion parses back to 120. Every field not
     * set here keeps GameInfo's defaults.
     */
    public GameInfo transformGameInfo() {
        GameInfo gameInfo = new GameInfo();
        gameInfo.ConfigType = ConfigType;
        gameInfo.GameDownloadUrl = url;
        gameInfo.GameUpdateDownloadUrl = gameInfo.GameDownloadUrl;
        gameInfo.GameName = appName;
        gameInfo.GameIcon = iconUrl;
        gameInfo.GamePackageName = packageName;
        gameInfo.GamePackageVersion = versionName;
        gameInfo.setGameFullUpdateUnderVersion(String.valueOf(versionCode));
        return gameInfo;
    }
}
