/*
 * View model for importing apps into the virtual environment. loadInstalledApps fetches installed
 * apps asynchronously and groups them by the uppercase first letter of each label's pinyin. It
 * then sorts them with SectionComparator and flags the first and last item of each group before
 * posting the list. checkGameAvailable remembers the chosen app and posts whether
 * HomePreInfoManager has game data for its package, and installSelected installs that remembered
 * app. installApp runs on a background thread and posts 0 when it starts and the install result
 * code when done. On a result code of 4 it creates or updates the app's database record, and it
 * keeps the progress visible for at least two seconds.
 */
package com.alviren.loh.ui.activity.model;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MutableLiveData;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.util.Log;

import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.PathUtils;
import com.alviren.data.bean.AppInfo;
import com.alviren.data.bean.GameInfo;
import com.alviren.data.database.AppDatabase;
import com.alviren.data.database.dao.AppInfoDao;
import com.alviren.loh.install.UiUtils;
import com.alviren.loh.install.VirtualInstallUtil;
import com.alviren.loh.ui.view.azlist.AZItem;
import com.alviren.loh.ui.view.azlist.PinyinHelper;
import com.alviren.loh.ui.view.azlist.SectionComparator;
import com.alviren.loh.vacore.models.AppItem;
import com.lody.virtual.helper.utils.VLog;
import app.config.PathConfig;
import app.data.remote.PositionReporter;
import app.store.HomePreInfoManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppImportModel extends AndroidViewModel {
    private final MutableLiveData<List<AZItem<AppItem>>> sectionedAppsLiveData = new MutableLiveData<>();
    /**
     * Receives 0 when an install starts and VirtualInstallUtil's result code when it ends.
     */
    private final MutableLiveData<Integer> installProgressLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> gameAvailableLiveData = new MutableLiveData<>();

    /**
     * Set by checkGameAvailable and read by installSelected; null until the first check.
     */
    private AppItem selectedApp;

    public AppImportModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Produces one AZItem per app in input order; sorting is left to the caller.
     */
    private List<AZItem<AppItem>> buildSections(List<AppItem> allInstallApp) {
        List<AZItem<AppItem>> result = new ArrayList<>();
        // Each label's pinyin must have at least one character, since substring(0, 1) below throws
        // on an empty string.
        for (AppItem app : allInstallApp) {
            AZItem<AppItem> azItem = new AZItem<>();
            azItem.setItem(app);
            //通过汉字转换为拼音的首字母然后再取第一个字母得到分组的值
            String name = PinyinHelper.toPinyin(app.label.toString()).substring(0, 1).toUpperCase();
            // Anything other than a single A–Z letter, such as a leading digit or symbol, goes
            // into the '#' group; a pinyin starting with 'w' lands in 'W'.
            String section = name.matches("[A-Z]") ? name.toUpperCase() : "#";
            azItem.setSection(section);
            result.add(azItem);
        }
        return result;
    }

    /**
     * Requires the list sorted so that equal sections are contiguous. Example: sections A, A, B
     * give item 0 header, item 1 footer, and item 2 both header and footer; an empty list is left
     * untouched.
     */
    private void markSectionHeaders(List<AZItem<AppItem>> azItems) {
        List headers = new ArrayList<>();
        AZItem<AppItem> previous = null;
        AZItem<AppItem> current;
        int count = azItems.size();
        for (int i = 0; i < count; i++) {
            if (i == 0) {
                azItems.get(i).setHeader(true);
                headers.add(azItems.get(i).getSection());
            } else {
                previous = azItems.get(i - 1);
                current = azItems.get(i);
                // A section change closes the previous group and opens a new one.
                if (!current.getSection().equals(previous.getSection())) {
                    previous.setFooter(true);
                    current.setHeader(true);
                    headers.add(azItems.get(i).getSection());
                }
            }
            //最后一个
            if (i == count - 1) {
                // The last item closes its group, so a one-item list gets both flags.
                azItems.get(i).setFooter(true);
            }
        }
    }

    public void loadInstalledApps() {
        // The callback posts with postValue, which is allowed off the main thread.
        VirtualInstallUtil.getInstalledAppsAsync(getApplication()).done(result -> {
            List<AZItem<AppItem>> sectionedApps = buildSections(result);
            //排序
            Collections.sort(sectionedApps, new SectionComparator());
            markSectionHeaders(sectionedApps);
            sectionedAppsLiveData.postValue(sectionedApps);
        });
    }

    public MutableLiveData<Boolean> getGameAvailableLiveData() {
        return gameAvailableLiveData;
    }

    public MutableLiveData<Integer> getInstallProgressLiveData() {
        return installProgressLiveData;
    }

    public MutableLiveData<List<AZItem<AppItem>>> getSectionedAppsLiveData() {
        return sectionedAppsLiveData;
    }

    public void installSelected() {
        // Does nothing until checkGameAvailable has picked an app.
        if (selectedApp != null) {
            installApp(selectedApp);
        }
    }

    public void installApp(AppItem app) {
        UiUtils.getDeferredManager().when(() -> {
            // 0 marks the start; observers see the real result code at the end.
            installProgressLiveData.postValue(0);
            long startTime = System.currentTimeMillis();
            AppInfoDao appInfoDao = AppDatabase.getInstance().getAppInfoDao();
            // The existing record, if any, decides below between inserting a new row and updating
            // this one.
            AppInfo appInfo = appInfoDao.getAppByPackageName(app.packageName);

            GameInfo gameInfo = HomePreInfoManager.INSTANCE.getGameInfoForPackageName(app.packageName);
            //应用安装
            int resultCode = VirtualInstallUtil.installAppInfo(app);
            // Only result code 4 touches the database; other codes are posted and, when a record
            // already existed, reported.
            if (resultCode == 4) {
                if (appInfo == null) {
                    appInfo = new AppInfo();
                    appInfo.appName = app.label.toString();
                    // The icon is written as a PNG named after the package into the cache
                    // directory, and that path becomes iconUrl.
                    String imgSrc = PathConfig.cachePath +
                            app.packageName + "_icon.png";
                    ImageUtils.save(com.lody.virtual.helper.utils.BitmapUtils.drawableToBitmap(app.icon), imgSrc, Bitmap.CompressFormat.PNG);
                    appInfo.iconUrl = imgSrc;
                    appInfo.packageName = app.packageName;
                    appInfo.installVersionCode = app.versionCode;
                    appInfo.installVersionName = app.versionName;
                    appInfo.installType = 6;
                    //实际存储位置
                    File filePath = new File(PathUtils.getInternalAppDataPath() + "/virtual/data/app/" + app.packageName);
                    // Install and data paths are stored only when the virtual app directory
                    // exists; otherwise they stay unset.
                    if (filePath.exists()) {
                        VLog.i("installApp", "filePath = " + filePath.getPath());
                        appInfo.installPath = filePath.getPath();
                        File cachePath = new File(PathUtils.getInternalAppDataPath() + "/virtual/data/user/0/" + app.packageName);
                        VLog.i("installApp", "cachePath = " + cachePath.getPath());
                        appInfo.appCachePath = cachePath.getPath();
                    }

                    appInfo.state = 4;
                    //需要更新
                    if (gameInfo != null && appInfo.installVersionCode < gameInfo.getGameFullUpdateUnderVersion()) {
                        // < 低于 这个版本的用户、下载更新包安装
                        if (appInfo.installVersionCode >= gameInfo.GameFullUpdateUnderInternalVersion) {
                            // At or above the internal threshold but below the full-update
                            // version, the smaller update package is used.
                            Log.i("installApp", "appInfo update 2 GameUpdateDownloadUrl");
                            appInfo.url = gameInfo.GameUpdateDownloadUrl;
                        } else {
                            // 小于这个版本的用户、下载完整包安装
                            Log.i("installApp", "appInfo update 3 GameDownloadUrl");
                            // Below the internal threshold the full package is needed.
                            appInfo.url = gameInfo.GameDownloadUrl;
                        }
                        // The target version becomes the full-update version, so it now differs
                        // from installVersionCode.
                        appInfo.versionName = gameInfo.GamePackageVersion;
                        appInfo.versionCode = gameInfo.getGameFullUpdateUnderVersion();
                        Log.i("installApp", "appInfo update 1  -->" + appInfo.toString());
                    }
                    appInfoDao.insertApps(appInfo);
                } else {
                    // For an existing record only the install fields, paths and update target
                    // change; name, icon and state keep their stored values.
                    appInfo.installType = 6;
                    appInfo.installVersionCode = app.versionCode;
                    appInfo.installVersionName = app.versionName;
                    File filePath = new File(PathUtils.getInternalAppDataPath() + "/virtual/data/app/" + app.packageName);
                    if (filePath.exists()) {
                        VLog.i("installApp", "filePath = " + filePath.getPath());
                        appInfo.installPath = filePath.getPath();
                        File cachePath = new File(PathUtils.getInternalAppDataPath() + "/virtual/data/user/0/" + app.packageName);
                        VLog.i("installApp", "cachePath = " + cachePath.getPath());
                        appInfo.appCachePath = cachePath.getPath();
                    }
                    // Same rule as for a new record. Example: a full-update version of 120 and an
                    // internal threshold of 100 give the update URL for an installed 110 and the
                    // full URL for 90, and leave url and the target version untouched for 130.
                    if (gameInfo != null && appInfo.installVersionCode < gameInfo.getGameFullUpdateUnderVersion()) {
                        // < 低于 这个版本的用户、下载更新包安装
                        if (appInfo.installVersionCode >= gameInfo.GameFullUpdateUnderInternalVersion) {
                            Log.i("installApp", "appInfo update 2 GameUpdateDownloadUrl");
                            appInfo.url = gameInfo.GameUpdateDownloadUrl;
                        } else {
                            // 小于这个版本的用户、下载完整包安装
                            Log.i("installApp", "appInfo update 3 GameDownloadUrl");
                            appInfo.url = gameInfo.GameDownloadUrl;
                        }
                        appInfo.versionName = gameInfo.GamePackageVersion;
                        appInfo.versionCode = gameInfo.getGameFullUpdateUnderVersion();
                        Log.i("installApp", "appInfo update 1  -->" + appInfo.toString());
                    }
                    appInfoDao.update(appInfo);
                }
            }
            //最快显示动画标记
            long costTime = System.currentTimeMillis() - startTime;
            // Pads the work to at least two seconds so the progress animation is seen: 500 ms of
            // work sleeps 1500 ms, and 2500 ms of work does not sleep.
            if (costTime < 2000) {
                try {
                    //睡眠
                    Thread.sleep(2000 - costTime);
                } catch (InterruptedException e) {
                    // An interrupt only cuts the wait short; the result is still posted.
                    e.printStackTrace();
                }
            }
            installProgressLiveData.postValue(resultCode);
            // appInfo is null only when no record existed and the result code was not 4, so those
            // attempts are not reported.
            if (appInfo != null) {
                PositionReporter.reportPositionRecord(16, appInfo.packageName, appInfo.appName);
            }
        });
    }

    public void checkGameAvailable(AppItem app) {
        // Stored before the background lookup, so installSelected uses this app even before the
        // result is posted.
        selectedApp = app;
        UiUtils.getDeferredManager().when(() -> {
            GameInfo gameInfo = HomePreInfoManager.INSTANCE.getGameInfoForPackageName(app.packageName);
            // Posts true when game data exists for the package and false otherwise.
            gameAvailableLiveData.postValue(gameInfo != null);
        });
    }
}
