/*
 * Describes one game as the app shows it: store text, download and update URLs, feature flags,
 * menus, screenshots, server areas and in-memory install state. Most members are public fields,
 * and the methods derive values from them. The full-update threshold is kept as a string and
 * parsed on read, and the accelerator config is counted by its commas. hasGameDownloadRes checks
 * the local AppInfo database for the extra resource package. AppInfo.transformGameInfo creates
 * instances and fills only a few of these fields.
 */
package com.alviren.data.bean;

import android.text.TextUtils;

import app.core.data.remote.callback.ResultCallback;

import com.blankj.utilcode.util.ThreadUtils;
import com.alviren.data.database.AppDatabase;

import java.util.List;

/*游戏信息*/
public class GameInfo {

    /**
     * 数据库ID
     */
    public int id;

    /**
     * 游戏配置类型
     */
    public int ConfigType;

    /**
     * 游戏ID
     */
    public long GameID;

    /**
     * 游戏名称
     */
    public String GameName;

    /**
     * 游戏图标
     */
    public String GameIcon;

    /**
     * 游戏描述
     */
    public String GameDescription;

    /**
     * 游戏下载地址
     */
    public String GameDownloadUrl;

    /**
     * 游戏下载地址单击后，0：弹框显示；1：APP内打开一个webView；2：加载一个h5页面
     */
    public int GameDownloadUrlJumpType;


    /**
     * 游戏限制地区下载地址 不为空时 有限制
     */
    public String GameResPackageDownloadUrl;

    /**
     * 游戏限制地区下载地址 文件名
     */
    public String GameResPackageFileName;

    /**
     * 安装类型
     */
    public int InstallType;

    /**
     * 加群标题
     */
    public String AddGroupTitle;

    /**
     * 加群地址
     */
    public String AddGroupUrl;

    /**
     * AppInfo.transformGameInfo fills this from AppInfo.packageName.
     */
    public String GamePackageName;

    /**
     * 下载按钮文字内容
     */
    public String GameDownloadBtnText;

    /**
     * 更新信息
     */
    public String GameUpdateInfo;

    /**
     * AppInfo.transformGameInfo fills this from AppInfo.versionName; nothing here parses it.
     */
    public String GamePackageVersion;

    /**
     * Kept as a string; nothing here converts it to a number.
     */
    public String GamePackageSize;

    /**
     * 游戏增量更新包下载地址
     */
    public String GameUpdateDownloadUrl;

    /**
     * 更新包大小
     */
    public String GameUpdatePackageSize;

    /**
     * 更新类型
     */
    public int GameUpdateType;

    /**
     * 游戏全量更新版本号（当小于此版本号时需要全量更新）
     */
    public String GameFullUpdateUnderVersion;

    /**
     * 1 : 假数据
     * 2：视频混剪
     * 3：安卓VPN
     * 4：苹果VPN
     * 5：精选游戏
     * 6：热门游戏
     */
    public int type;

    /**
     * Parses on every call. Null, empty or non-numeric text such as "1.2" or " 5" makes
     * Integer.parseInt throw, and the catch returns 0. The text "120" gives 120.
     */
    public int getGameFullUpdateUnderVersion() {
        try {
            return Integer.parseInt(GameFullUpdateUnderVersion);
        } catch (Exception e) {
            // A stored "0" and unparseable text both come back as 0.
            return 0;
        }
    }

    /**
     * Stores the text without checks; a bad value only shows up as 0 when it is read back.
     */
    public void setGameFullUpdateUnderVersion(String gameFullUpdateUnderVersion) {
        this.GameFullUpdateUnderVersion = gameFullUpdateUnderVersion;
    }

    /**
     * 内部版本号，作为是否有更新包的标识
     */
    public int GameFullUpdateUnderInternalVersion;
    /**
     * 游戏短描述
     */
    public String ShortDescription;
    /**
     * 游戏Tag
     */
    public String GameTag;
    /**
     * 关键词
     */
    public String KeyWord;
    /**
     * 游戏资讯
     */
    public String GameNews;
    /**
     * 游戏资讯地址
     */
    public String GameNewsUrl;
    /**
     * 游戏资讯地址单击后，0：弹框显示；1：APP内打开一个webView；2：加载一个h5页面
     */
    public int GameNewsUrlJumpType;
    /**
     * 游戏是否提供助手
     */
    public int GameAssistStatus;
    /**
     * 游戏是否提供加速
     */
    public int AcceleratorStatus;
    /**
     * 游戏是否提供VPN
     */
    public int VPNStatus;
    /**
     * 游戏置顶文件地址
     */
    public String GameTopFileUrl;
    /**
     * 游戏文字广告内容
     */
    public String TextAdvertContent;
    /**
     * 游戏文字广告地址
     */
    public String TextAdvertUrl;
    /**
     * 游戏文字广告地址单击后，0：弹框显示；1：APP内打开一个webView；2：加载一个h5页面
     */
    public int TextAdvertUrlJumpType;
    /**
     * 游戏加速配置信息，以逗号分隔
     */
    public String AcceleratorConfig;
    /**
     * 游戏菜单
     */
    public List<MenuInfo> Menu;


    /**
     * 游戏截图
     */
    public List<String> Screenshot;

    /**
     * 地区列表
     */
    public List<AreaInfo> AreaList;

    /**
     * 游戏评分
     */
    public float Score;
    /**
     * 注释
     */
    public String Remark;

    /**
     * 运行支持系列 0  arm  1  x86
     */
    public int GameInstallSystem;

    public int GoogleInstallVersion;

    /**
     * 是否已安装
     */
    public boolean isInstall;

    /**
     * 状态
     */
    public int state = -1;
    /**
     * 下载比例
     */
    public String DownProgress = "0";//未下载

    public int vaInstalledVersionCode;//app标记安装版本号

    public boolean IsTrial;

    /**
     * Counts comma-separated entries: "a,b,c" gives 3, "a,,b" gives 3, and "a,b," gives 2 because
     * String.split drops trailing empty strings.
     */
    public int getAcceleratorSize() {
        // A null or empty config counts as no accelerators. Without this guard, split on null
        // would throw, and "" would split into one entry.
        if (TextUtils.isEmpty(AcceleratorConfig)) return 0;
        return AcceleratorConfig.split(",").length;
    }

    /**
     * 游戏资源是否提供下载，结果通过 callback 返回，true 表示可以
     */
    public void hasGameDownloadRes(ResultCallback<Boolean> callback) {
        // Returns true at once, on the caller's thread, only when both the resource URL and the
        // file name are empty. If either one is set, the database is checked, even when the file
        // name itself is empty.
        if (TextUtils.isEmpty(GameResPackageDownloadUrl) && TextUtils.isEmpty(GameResPackageFileName)) {
            callback.onResult(true);
        } else {
            // executeByCached runs doInBackground on a pooled worker thread, which keeps the
            // database read off the calling thread. The answer then arrives through onSuccess.
            ThreadUtils.executeByCached(new ThreadUtils.SimpleTask<AppInfo>() {
                @Override
                public AppInfo doInBackground() throws Throwable {
                    // Looks up the stored AppInfo by the resource file name; a null result means
                    // no record was found.
                    return AppDatabase.getInstance().getAppInfoDao().getByFileName(GameResPackageFileName);
                }

                @Override
                public void onSuccess(AppInfo result) {
                    // The answer is true only for a record whose state is 4 and whose file still
                    // exists at downPath. If the lookup throws, onSuccess is not reached and this
                    // code never calls the callback.
                    if (result != null && result.isDownloaded()) {
                        callback.onResult(true);
                    } else {
                        callback.onResult(false);
                    }
                }
            });
        }
    }


    /**
     * 是否外部安装
     */
    public boolean isOutInstall = false;

    /**
     * Prints InstallType under the label installType and leaves out KeyWord, GameInstallSystem,
     * GoogleInstallVersion and IsTrial. Menu, Screenshot and AreaList print through their own
     * toString.
     */
    @Override
    public String toString() {
        return "GameInfo{" +
                "id=" + id +
                ", ConfigType=" + ConfigType +
                ", GameID=" + GameID +
                ", GameName='" + GameName + '\'' +
                ", GameIcon='" + GameIcon + '\'' +
                ", GameDescription='" + GameDescription + '\'' +
                ", GameDownloadUrl='" + GameDownloadUrl + '\'' +
                ", GameDownloadUrlJumpType=" + GameDownloadUrlJumpType +
                ", GameResPackageDownloadUrl='" + GameResPackageDownloadUrl + '\'' +
                ", GameResPackageFileName='" + GameResPackageFileName + '\'' +
                ", installType=" + InstallType +
                ", AddGroupTitle='" + AddGroupTitle + '\'' +
                ", AddGroupUrl='" + AddGroupUrl + '\'' +
                ", GamePackageName='" + GamePackageName + '\'' +
                ", GameDownloadBtnText='" + GameDownloadBtnText + '\'' +
                ", GameUpdateInfo='" + GameUpdateInfo + '\'' +
                ", GamePackageVersion='" + GamePackageVersion + '\'' +
                ", GamePackageSize='" + GamePackageSize + '\'' +
                ", GameUpdateDownloadUrl='" + GameUpdateDownloadUrl + '\'' +
                ", GameUpdatePackageSize='" + GameUpdatePackageSize + '\'' +
                ", GameFullUpdateUnderInternalVersion=" + GameFullUpdateUnderInternalVersion +
                ", GameFullUpdateUnderVersion='" + GameFullUpdateUnderVersion + '\'' +
                ", ShortDescription='" + ShortDescription + '\'' +
                ", GameTag='" + GameTag + '\'' +
                ", GameNews='" + GameNews + '\'' +
                ", GameNewsUrl='" + GameNewsUrl + '\'' +
                ", GameNewsUrlJumpType=" + GameNewsUrlJumpType +
                ", GameAssistStatus=" + GameAssistStatus +
                ", AcceleratorStatus=" + AcceleratorStatus +
                ", VPNStatus=" + VPNStatus +
                ", GameTopFileUrl='" + GameTopFileUrl + '\'' +
                ", TextAdvertContent='" + TextAdvertContent + '\'' +
                ", TextAdvertUrl='" + TextAdvertUrl + '\'' +
                ", TextAdvertUrlJumpType=" + TextAdvertUrlJumpType +
                ", AcceleratorConfig='" + AcceleratorConfig + '\'' +
                ", Menu=" + Menu +
                ", Screenshot=" + Screenshot +
                ", AreaList=" + AreaList +
                ", Score=" + Score +
                ", Remark='" + Remark + '\'' +
                ", isInstall=" + isInstall +
                ", state=" + state +
                ", DownProgress='" + DownProgress + '\'' +
                ", type=" + type +
                ", vaInstalledVersionCode=" + vaInstalledVersionCode +
                ", isOutInstall=" + isOutInstall +
                '}';
    }
}
