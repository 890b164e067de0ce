/*
 * Installs APK files into the VirtualCore sandbox, lists host-device apps as AppItem records, and
 * launches sandboxed apps. Most install methods follow one sequence. They parse the archive with
 * PackageManager and reject the host package and archives without code. They then build an
 * AppItem, wrap it in AppInfoLite to get the install Uri, and call VirtualCore.installPackage:
 * default params for a new package, override params when the package is already installed.
 * installForSd and installForSdSync record the outcome on the DownBean as state 4, 10 or 11 and
 * persist it through DownloadStore. installForSdResult returns those codes instead, and
 * installInBackground reports through a ResultCallback.
 */
package com.alviren.loh.install;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import app.store.HomePreInfoManager;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.SPUtils;
import com.alviren.data.bean.AppInfo;
import com.alviren.data.bean.GameInfo;
import com.alviren.data.database.AppDatabase;
import com.alviren.loh.App;
import com.alviren.loh.download.DownBean;
import com.alviren.loh.download.DownloadStore;
import com.alviren.loh.va.helper.AppSignatureProvider;
import com.alviren.loh.va.helper.PackageUtils;
import com.alviren.loh.vacore.models.AppInfoLite;
import com.alviren.loh.vacore.models.AppItem;
import com.alviren.loh.vacore.models.InstallSession;
import com.lody.virtual.client.core.VirtualCore;
import com.lody.virtual.client.ipc.VActivityManager;
import com.lody.virtual.client.stub.StubManifest;
import com.lody.virtual.helper.utils.VLog;
import com.lody.virtual.remote.InstalledAppInfo;
import com.lody.virtual.remote.VAppInstallerParams;
import com.lody.virtual.remote.VAppInstallerResult;
import com.lody.virtual.server.extension.VExtPackageAccessor;

import app.cache.CacheUtils;
import app.config.PathConfig;
import app.data.remote.PositionReporter;
import app.core.data.remote.callback.ResultCallback;

import app.gms.support.GoogleServiceChecker;

import org.jdeferred.Promise;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VirtualInstallUtil {

    public static final int RESULT_SUCCESS = 0;

    /**
     * Installs the APK at downBean.installApkPath and records the result on the bean. A fresh
     * install gets state 4 plus sandbox paths, saved through saveToAppInfo. A failed install gets
     * state 10 or 11, saved through saveDownloadState. Any exception is logged and swallowed,
     * leaving the bean as it was.
     */
    public static void installForSd(Context context,  DownBean downBean) {
        try {
            PackageManager pm = context.getPackageManager();
            VLog.i("VAUtil","downBean.downPath = "+downBean.installApkPath);
            File file = new File(downBean.installApkPath);
            String sourceFile = file.getAbsolutePath();
            VLog.i("VAUtil","getAbsolutePath = "+sourceFile);
            // GET_PERMISSIONS fills requestedPermissions, which is copied onto the AppItem below.
            PackageInfo pkgInfo = context.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_PERMISSIONS);
            // An archive parse leaves the source paths unset; pointing both at the APK lets
            // loadIcon and loadLabel read resources from the file.
            pkgInfo.applicationInfo.sourceDir = sourceFile;
            pkgInfo.applicationInfo.publicSourceDir = sourceFile;

            // An archive carrying the host's own package name is not installed, and the bean is
            // left unchanged.
            if (StubManifest.isHostPackageName(pkgInfo.packageName)) {
                VLog.i("VAUtil","isHostPackageName = "+sourceFile);
                return;
            }
            // Google service packages and system apps are only logged here; neither check stops
            // the install.
            if (GoogleServiceChecker.isGoogleService(pkgInfo.packageName)) {
                VLog.i("VAUtil","isGoogleAppOrService = "+sourceFile);
            }
            if (PackageUtils.isSystemApplication(pkgInfo)) {
                VLog.i("VAUtil","isSystemApplication = "+sourceFile);
            }
            // An APK without code (FLAG_HAS_CODE clear) is skipped without changing the bean.
            if ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_HAS_CODE) == 0) {
                VLog.i("VAUtil","pkgInfo.applicationInfo.flags = "+sourceFile);
                return;
            }
            String path;
            // Both directories were just set to sourceFile, so path resolves to the APK's absolute
            // path; the fallback and null check follow the same pattern as collectAppInfos.
            if (pkgInfo.applicationInfo.publicSourceDir != null) {
                path = pkgInfo.applicationInfo.publicSourceDir;
            } else {
                path = pkgInfo.applicationInfo.sourceDir;
            }
            if (path == null) {
                return;
            }
            // This lookup decides, further down, between a fresh install and an override of an
            // existing sandbox install.
            InstalledAppInfo installedAppInfo = VirtualCore.get().getInstalledAppInfo(pkgInfo.packageName, 0);
            AppItem appItem = new AppItem();
            appItem.packageName = pkgInfo.packageName;
            appItem.isSystemApp = false;
            // versionName carries the APK path, not a version string, as it does for every AppItem
            // built in this class.
            appItem.versionName = path;
            appItem.icon = pkgInfo.applicationInfo.loadIcon(pm);
            appItem.label = pkgInfo.applicationInfo.loadLabel(pm);
            // flags holds the archive's targetSdkVersion.
            appItem.flags = pkgInfo.applicationInfo.targetSdkVersion;
            appItem.permissions = pkgInfo.requestedPermissions;
            AppInfoLite info = new AppInfoLite(appItem);
            InstallSession installSession = new InstallSession();
            // A fresh install uses default params; an existing install is replaced using
            // FLAG_INSTALL_OVERRIDE_NO_CHECK in full-install mode.
            if (installedAppInfo == null) {
                VAppInstallerParams params = new VAppInstallerParams();
                Uri uri = info.getUri();
                VLog.i("VAUtil","uri = "+uri.getScheme());
                VAppInstallerResult res = VirtualCore.get().installPackage(uri, params);
                VLog.i("VAUtil","res = "+res.status);
                if (res.status == VAppInstallerResult.STATUS_SUCCESS) {
                    // State 4 marks a finished install, matching the codes listed on
                    // installForSdResult.
                    downBean.state = 4;
                    // appData is fetched from AppSignatureProvider for the package that was just
                    // installed.
                    downBean.appData = AppSignatureProvider.getInstance().getAppData(appItem.packageName);
                    // The directory is keyed by downBean.packageName, not the parsed package name.
                    // If it does not exist, installPath and appCachePath keep their previous
                    // values.
                    File filePath = new File(PathUtils.getInternalAppDataPath()+"/virtual/data/app/"+downBean.packageName);
                    if(filePath.exists()){
                        VLog.i("VAUtil","filePath = "+filePath.getPath());
                        downBean.installPath = filePath.getPath();
                        // The cache path comes from the same package name and is recorded without
                        // checking that it exists.
                        File cachePath = new File(PathUtils.getInternalAppDataPath()+"/virtual/data/user/0/"+downBean.packageName);
                        VLog.i("VAUtil","cachePath = "+cachePath.getPath());
                        downBean.appCachePath = cachePath.getPath();
                    }
                    // saveToAppInfo is the success-side store; failures go through
                    // saveDownloadState below.
                    DownloadStore.saveToAppInfo(downBean);
                    return;
                }
                // A failed fresh install falls through to saveDownloadState with state 10.
                downBean.state = 10;
            } else {
                VLog.i("VAUtil","覆盖安装 mVersionName:"+installedAppInfo.versionName);
                VAppInstallerParams params = new VAppInstallerParams(VAppInstallerParams.FLAG_INSTALL_OVERRIDE_NO_CHECK,
                        VAppInstallerParams.MODE_FULL_INSTALL);
                Uri uri = info.getUri();
                VLog.i("VAUtil","uri = "+uri.getScheme());
                VAppInstallerResult res = VirtualCore.get().installPackage(uri, params);
                VLog.i("VAUtil","res = "+res.status);
                // A successful override returns without changing the bean or writing either store.
                if (res.status == VAppInstallerResult.STATUS_SUCCESS) {
                    return;
                }
                // State 11 marks a failed override and is saved below.
                downBean.state = 11;
            }
            // Reached only after a failed install; every success path has already returned.
            DownloadStore.saveDownloadState(downBean);
        } catch (Exception e) {
            VLog.i("VAUtil","installForSd fail");
            e.printStackTrace();
        }
    }

    /**
     * 同步安装，返回安装结果状态
     * @return 4 安装成功，10 安装错误，11 更新错误，-1 未安装
     */
    public static int installForSdResult(Context context,  DownBean downBean) {
        // Returns codes only: unlike installForSd, this method never writes to downBean or
        // DownloadStore. Any exception maps to -1.
        try {
            PackageManager pm = context.getPackageManager();
            VLog.i("VAUtil","downPath = "+downBean.installApkPath);
            File file = new File(downBean.installApkPath);
            String sourceFile = file.getAbsolutePath();
            VLog.i("VAUtil","getAbsolutePath = "+sourceFile);
            PackageInfo pkgInfo = context.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_PERMISSIONS);
            // When the archive cannot be parsed, installation still proceeds from
            // downBean.packageName and the raw file path. This branch sets no icon, label or
            // permissions and skips the host and code checks.
            if (pkgInfo == null) {
                VLog.i("VAUtil","未获取 pkgInfo 信息："+sourceFile);
                InstalledAppInfo installedAppInfo = VirtualCore.get().getInstalledAppInfo(downBean.packageName, 0);
                AppItem appItem = new AppItem();
                appItem.packageName = downBean.packageName;
                appItem.isSystemApp = false;
                // As in the parsed branch, versionName carries the APK path.
                appItem.versionName = sourceFile;
                AppInfoLite info = new AppInfoLite(appItem);
                if (installedAppInfo == null) {
                    VAppInstallerParams params = new VAppInstallerParams();
                    Uri uri = info.getUri();
                    VLog.i("VAUtil","uri = "+uri.getScheme());
                    VAppInstallerResult res = VirtualCore.get().installPackage(uri, params);
                    VLog.i("VAUtil","res = "+res.status);
                    // Example: a new package whose install reports STATUS_SUCCESS yields 4; any
                    // other status yields 10.
                    if (res.status == VAppInstallerResult.STATUS_SUCCESS) {
                        return 4;
                    }
                    return 10;
                } else {
                    VLog.i("VAUtil","覆盖安装 mVersionName:"+installedAppInfo.versionName);
                    VAppInstallerParams params = new VAppInstallerParams(VAppInstallerParams.FLAG_INSTALL_OVERRIDE_NO_CHECK,
                            VAppInstallerParams.MODE_FULL_INSTALL);
                    Uri uri = info.getUri();
                    VLog.i("VAUtil","uri = "+uri.getScheme());
                    VAppInstallerResult res = VirtualCore.get().installPackage(uri, params);
                    VLog.i("VAUtil","res = "+res.status);
                    // With an existing install the failure code is 11 instead of 10.
                    if (res.status == VAppInstallerResult.STATUS_SUCCESS) {
                        return 4;
                    }
                    return 11;
                }
            }
            // Source paths are set only when applicationInfo is present, so icon and label loading
            // can read the archive.
            if (pkgInfo.applicationInfo != null) {
                pkgInfo.applicationInfo.sourceDir = sourceFile;
                pkgInfo.applicationInfo.publicSourceDir = sourceFile;
            }
            if (StubManifest.isHostPackageName(pkgInfo.packageName)) {
                VLog.i("VAUtil","isHostPackageName = "+sourceFile);
                // -1 means nothing was attempted. It covers the host package, an APK without code,
                // a null path, and any exception caught below.
                return -1;
            }
            if (GoogleServiceChecker.isGoogleService(pkgInfo.packageName)) {
                VLog.i("VAUtil","isGoogleAppOrService = "+sourceFile);
            }
            if (PackageUtils.isSystemApplication(pkgInfo)) {
                VLog.i("VAUtil","isSystemApplication = "+sourceFile);
            }
            if ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_HAS_CODE) == 0) {
                VLog.i("VAUtil","pkgInfo.applicationInfo.flags = "+sourceFile);
                return -1;
            }
            String path;
            if (pkgInfo.applicationInfo.publicSourceDir != null) {
                path = pkgInfo.applicationInfo.publicSourceDir;
            } else {
                path = pkgInfo.applicationInfo.sourceDir;
            }
            if (path == null) {
                return -1;
            }
            // The parsed path uses the same new-versus-override split as the unparsed branch, but
            // fills in icon, label, target SDK and permissions.
            InstalledAppInfo installedAppInfo = VirtualCore.get().getInstalledAppInfo(pkgInfo.packageName, 0);
            AppItem appItem = new AppItem();
            appItem.packageName = pkgInfo.packageName;
            appItem.isSystemApp = false;
            appItem.versionName = path;
            appItem.icon = pkgInfo.applicationInfo.loadIcon(pm);
            appItem.label = pkgInfo.applicationInfo.loadLabel(pm);
            appItem.flags = pkgInfo.applicationInfo.targetSdkVersion;
            appItem.permissions = pkgInfo.requestedPermissions;
            AppInfoLite info = new AppInfoLite(appItem);
            if (installedAppInfo == null) {
                VAppInstallerParams params = new VAppInstallerParams();
                Uri uri = info.getUri();
                VLog.i("VAUtil","uri = "+uri.getScheme());
                VAppInstallerResult res = VirtualCore.get().installPackage(uri, params);
                VLog.i("VAUtil","res = "+res.status);
                if (res.status == VAppInstallerResult.STATUS_SUCCESS) {
                    return 4;
                }
                return 10;
            } else {
                VLog.i("VAUtil","覆盖安装 mVersionName:"+installedAppInfo.versionName);
                VAppInstallerParams params = new VAppInstallerParams(VAppInstallerParams.FLAG_INSTALL_OVERRIDE_NO_CHECK,
                        VAppInstallerParams.MODE_FULL_INSTALL);
                Uri uri = info.getUri();
                VLog.i("VAUtil","uri = "+uri.getScheme());
                VAppInstallerResult res = VirtualCore.get().installPackage(uri, params);
                VLog.i("VAUtil","res = "+res.status);
                if (res.status == VAppInstallerResult.STATUS_SUCCESS) {
                    return 4;
                }
                return 11;
            }


        } catch (Exception e) {
            VLog.i("VAUtil","installForSd fail");
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Serves both as the package looked up in the sandbox and as the SPUtils key that marks
     * install attempts in installBrowserIfMissing.
     */
    public static final String browserPackageName = "com.alviren.fwbrowser";


    /**
     * Turns host PackageInfo records into AppItems, dropping the host package, archives without
     * code and entries with no source path. filterGms also drops Google service packages.
     * isSystemApp both drops system packages and is copied onto every kept item.
     */
    private static List<AppItem> collectAppInfos(Context context, List<PackageInfo> packageInfos, boolean isSystemApp,boolean filterGms) {
        PackageManager pm = context.getPackageManager();
        // Capacity is sized for the unfiltered input; the result may be shorter, and is empty for
        // an empty input.
        List<AppItem> infos = new ArrayList<>(packageInfos.size());
        // The engine wait happens once, before the loop, ahead of the per-entry
        // getInstalledAppInfo queries.
        VirtualCore.get().waitForEngine();
        for (PackageInfo pkgInfo : packageInfos) {
            if (StubManifest.isHostPackageName(pkgInfo.packageName)) {
                continue;
            }
            if(filterGms){
                if (GoogleServiceChecker.isGoogleService(pkgInfo.packageName)) {
                    continue;
                }
            }
            if (isSystemApp && PackageUtils.isSystemApplication(pkgInfo)) {
                continue;
            }
            if ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_HAS_CODE) == 0) {
                continue;
            }
            String path;
            if (pkgInfo.applicationInfo.publicSourceDir != null) {
                path = pkgInfo.applicationInfo.publicSourceDir;
            } else {
                path = pkgInfo.applicationInfo.sourceDir;
            }
            if (path == null) {
                continue;
            }
            AppItem item = new AppItem();
            item.packageName = pkgInfo.packageName;
            item.isSystemApp = isSystemApp;
            // Fields are used as assigned, not as named: versionName gets the source path, path
            // gets the version name, size gets the version code, and flags gets targetSdkVersion.
            item.versionName = path;
            item.icon = pkgInfo.applicationInfo.loadIcon(pm);
            item.label = pkgInfo.applicationInfo.loadLabel(pm);
            item.flags = pkgInfo.applicationInfo.targetSdkVersion;
            item.permissions = pkgInfo.requestedPermissions;
            item.path = pkgInfo.versionName;
            item.size = pkgInfo.versionCode;
            InstalledAppInfo installedAppInfo = VirtualCore.get().getInstalledAppInfo(pkgInfo.packageName, 0);
            // versionCode becomes the count of sandbox users with the package installed; it is
            // left unset when the package is not in the sandbox.
            if (installedAppInfo != null) {
                item.versionCode = installedAppInfo.getInstalledUsers().length;
            }
            infos.add(item);
        }
        return infos;
    }

    /**
     * Builds an AppItem for a package on the host device, including retained uninstalled packages
     * through GET_UNINSTALLED_PACKAGES. Returns null when the package manager reports the name as
     * not found, with only a printed stack trace to show it.
     */
    public static AppItem getAppInfo(Context context,String packageName,boolean isSystem) {
        ApplicationInfo app = null;
        try {
            PackageManager pm = context.getPackageManager();
            app = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            if (app == null) {
                return null;
            }
            String path;
            // publicSourceDir is preferred, with sourceDir as the fallback, as in the installers.
            if (app.publicSourceDir != null) {
                path = app.publicSourceDir;
            } else {
                path = app.sourceDir;
            }

            AppItem item = new AppItem();
            item.packageName = app.packageName;
            item.versionName = path;
            item.icon = app.loadIcon(pm);
            item.label = app.loadLabel(pm);
            item.isSystemApp = isSystem;
            // targetSdkVersion and requestedPermissions come from separate getPackageInfo queries.
            // These can also throw NameNotFoundException and land in the same catch.
            item.flags = pm.getPackageInfo(packageName, 0).applicationInfo.targetSdkVersion;
            item.permissions = pm.getPackageInfo(packageName, 0).requestedPermissions;
            return item;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Promise<AppItem, Throwable, Void> getAppInfoAsync(Context context, String packageName){
        // Wraps getAppInfo in a Promise from UiUtils' deferred manager, with isSystem fixed to
        // true.
        return UiUtils.getDeferredManager().when(()->getAppInfo(context, packageName,true));
    }

    public static Promise<List<AppItem>, Throwable, Void> getInstalledAppsAsync(Context context){
        // Lists host packages from getInstalledPackages(0) with both filters on, so system apps
        // and Google service packages are excluded.
        return UiUtils.getDeferredManager().when(()-> collectAppInfos(context, context.getPackageManager().getInstalledPackages(0), true,true));
    }

    public static boolean isInstalled(String packageName){
        // Asks the sandbox, not the host device, whether the package is installed; each call logs
        // the answer.
        boolean flag = VirtualCore.get().isAppInstalled(packageName);
        VLog.i("VAUtil",packageName+" isInstall flag = "+flag);
        return flag;
    }
    /**
     * 安装 公司的浏览器
     */
    public static void installBrowserIfMissing(){
        // The stored count is an attempt marker, set to 1 before the copy. The asset is therefore
        // copied and installed at most once per preference store, even if the copy or install
        // fails. Example: on the first call the count is 0 and the package is missing, so the
        // marker is set and the install runs; any later call sees 1 and does nothing.
        int count = SPUtils.getInstance().getInt(browserPackageName, 0);
        if (!isInstalled(browserPackageName) && count<=0) {
            SPUtils.getInstance().put(browserPackageName,1);
            // The bundled asset is installed only if the copy into PathConfig.apkDir reports
            // success. installFromFile returns nothing, so the outcome shows only in logs.
            if (CacheUtils.copyAssetFile(App.getInstance(), "fwbrowser.apk", PathConfig.apkDir, "fwbrowser.apk")) {
                installFromFile(App.getInstance(), new File(PathConfig.apkDir + "fwbrowser.apk"));
            }
        }
    }

    /**
     * Runs the same parse, checks and new-versus-override install as installForSd, but without a
     * DownBean: the outcome is only logged, and exceptions are swallowed.
     */
    private static void installFromFile(Context context, File file) {
        try {
            PackageManager pm = context.getPackageManager();
            String sourceFile = file.getAbsolutePath();
            VLog.i("VAUtil","getAbsolutePath = "+sourceFile);
            PackageInfo pkgInfo = context.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_PERMISSIONS);
            // Same source-path setup as installForSd, so resources load from the copied file.
            pkgInfo.applicationInfo.sourceDir = sourceFile;
            pkgInfo.applicationInfo.publicSourceDir = sourceFile;

            if (StubManifest.isHostPackageName(pkgInfo.packageName)) {
                VLog.i("VAUtil","isHostPackageName = "+sourceFile);
                return;
            }
            if (GoogleServiceChecker.isGoogleService(pkgInfo.packageName)) {
                VLog.i("VAUtil","isGoogleAppOrService = "+sourceFile);
            }
            if (PackageUtils.isSystemApplication(pkgInfo)) {
                VLog.i("VAUtil","isSystemApplication = "+sourceFile);
            }
            if ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_HAS_CODE) == 0) {
                VLog.i("VAUtil","pkgInfo.applicationInfo.flags = "+sourceFile);
                return;
            }
            String path;
            if (pkgInfo.applicationInfo.publicSourceDir != null) {
                path = pkgInfo.applicationInfo.publicSourceDir;
            } else {
                path = pkgInfo.applicationInfo.sourceDir;
            }
            if (path == null) {
                return;
            }
            InstalledAppInfo installedAppInfo = VirtualCore.get().getInstalledAppInfo(pkgInfo.packageName, 0);
            AppItem appItem = new AppItem();
            appItem.packageName = pkgInfo.packageName;
            appItem.isSystemApp = false;
            appItem.versionName = path;
            appItem.icon = pkgInfo.applicationInfo.loadIcon(pm);
            appItem.label = pkgInfo.applicationInfo.loadLabel(pm);
            appItem.flags = pkgInfo.applicationInfo.targetSdkVersion;
            appItem.permissions = pkgInfo.requestedPermissions;
            AppInfoLite info = new AppInfoLite(appItem);
            if (installedAppInfo == null) {
                VAppInstallerParams params = new VAppInstallerParams();
                Uri uri = info.getUri();
                VLog.i("VAUtil","uri = "+uri.getScheme());
                VAppInstallerResult res = VirtualCore.get().installPackage(uri, params);
                VLog.i("VAUtil","res = "+res.status);
                if (res.status == VAppInstallerResult.STATUS_SUCCESS) {
                    VLog.i("VAUtil","安装成功");
                }
            } else {
                VLog.i("VAUtil","覆盖安装");
                VAppInstallerParams params = new VAppInstallerParams(VAppInstallerParams.FLAG_INSTALL_OVERRIDE_NO_CHECK,
                        VAppInstallerParams.MODE_FULL_INSTALL);
                Uri uri = info.getUri();
                VLog.i("VAUtil","uri = "+uri.getScheme());
                VAppInstallerResult res = VirtualCore.get().installPackage(uri, params);
                VLog.i("VAUtil","res = "+res.status);
                if (res.status == VAppInstallerResult.STATUS_SUCCESS) {
                    VLog.i("VAUtil","安装成功");
                }
            }
        } catch (Exception e) {
            VLog.i("VAUtil","installForSd fail");
            e.printStackTrace();
        }
    }

    public static int installAppInfo(AppItem appItem) {
        // Installs from a caller-built AppItem without parsing an archive or applying the host and
        // code checks. Returns 4 on success, 10 for a failed fresh install and 11 for a failed
        // override. Unlike installForSdResult, it never returns -1, and exceptions reach the
        // caller.
        InstalledAppInfo installedAppInfo = VirtualCore.get().getInstalledAppInfo(appItem.packageName, 0);
        AppInfoLite info =new AppInfoLite(appItem);
        if (installedAppInfo == null) {
            VAppInstallerParams params = new VAppInstallerParams();
            Uri uri = info.getUri();
            VLog.i("VAUtil","uri = "+uri.getScheme());
            VAppInstallerResult res = VirtualCore.get().installPackage(uri, params);
            VLog.i("VAUtil","res = "+res.status);
            if (res.status == VAppInstallerResult.STATUS_SUCCESS) {
                return 4;
            }
            return 10;
        } else {
            VLog.i("VAUtil","覆盖安装 mVersionName:"+installedAppInfo.versionName);
            VAppInstallerParams params = new VAppInstallerParams(VAppInstallerParams.FLAG_INSTALL_OVERRIDE_NO_CHECK,
                    VAppInstallerParams.MODE_FULL_INSTALL);
            Uri uri = info.getUri();
            VLog.i("VAUtil","uri = "+uri.getScheme());
            VAppInstallerResult res = VirtualCore.get().installPackage(uri, params);
            VLog.i("VAUtil","res = "+res.status);
            if (res.status == VAppInstallerResult.STATUS_SUCCESS) {
                return 4;
            }
            return 11;
        }
    }

    /**
     * 后台线程执行安装，不回调结果
     */
    public static void installAsync(Context context, DownBean downBean) {
        // A null callback means installInBackground sends no success or failure notification and
        // skips the sandbox path lookup.
        installInBackground(context, downBean, null);
    }

    /**
     * 后台线程执行安装，结果通过 callback 返回
     */
    public static void installInBackground(Context context, DownBean downBean, ResultCallback callback) {
        // The body runs as a Runnable handed to UiUtils' deferred manager. The returned promise is
        // not kept, so the callback is the only channel for results.
        UiUtils.getDeferredManager().when(new Runnable() {
            @Override
            public void run() {

                AppInfo info = AppDatabase.getInstance().getAppInfoDao().getAppByPackageName(downBean.packageName);
                // 已安装且版本相同实则回调返回成功
                LogUtils.d("ResUnZip", "LBS_DOWNLOAD，completed  appInfo:" + info);
                LogUtils.d("ResUnZip", "LBS_DOWNLOAD，completed  bean:" + downBean.toString());
                // Example: if the bean's versionName equals the stored installVersionName, the
                // bean gets state 4 and the row's installPath and appCachePath, with no install. A
                // missing row or a different version falls through to a real install.
                if (info != null && downBean.versionName.equals(info.installVersionName)) {
                    LogUtils.d("installForSd", "LBS_DOWNLOAD，completed  appInfo:" + info.toString());
                    LogUtils.d("installForSd", "LBS_DOWNLOAD，completed 已安装，版本相同");
                    downBean.state = 4;
                    downBean.installPath = info.installPath;
                    downBean.appCachePath = info.appCachePath;
                    if (callback != null) {
                        callback.onSuccess(downBean);
                    }
                    return;
                }

                try {
                    PackageManager pm = context.getPackageManager();
                    VLog.i("VAUtil","downBean.downPath = "+downBean.installApkPath);
                    File file = new File(downBean.installApkPath);
                    String sourceFile = file.getAbsolutePath();
                    VLog.i("VAUtil","getAbsolutePath = "+sourceFile);
                    // From here the steps match installForSd, except that results go to the
                    // callback instead of DownloadStore.
                    PackageInfo pkgInfo = context.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_PERMISSIONS);
                    pkgInfo.applicationInfo.sourceDir = sourceFile;
                    pkgInfo.applicationInfo.publicSourceDir = sourceFile;
                    if (StubManifest.isHostPackageName(pkgInfo.packageName)) {
                        VLog.i("VAUtil","isHostPackageName = "+sourceFile);
                        return;
                    }
                    if (GoogleServiceChecker.isGoogleService(pkgInfo.packageName)) {
                        VLog.i("VAUtil","isGoogleAppOrService = "+sourceFile);
                    }
                    if (PackageUtils.isSystemApplication(pkgInfo)) {
                        VLog.i("VAUtil","isSystemApplication = "+sourceFile);
                    }
                    if ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_HAS_CODE) == 0) {
                        VLog.i("VAUtil","pkgInfo.applicationInfo.flags = "+sourceFile);
                        return;
                    }
                    String path;
                    if (pkgInfo.applicationInfo.publicSourceDir != null) {
                        path = pkgInfo.applicationInfo.publicSourceDir;
                    } else {
                        path = pkgInfo.applicationInfo.sourceDir;
                    }
                    if (path == null) {
                        return;
                    }
                    InstalledAppInfo installedAppInfo = VirtualCore.get().getInstalledAppInfo(pkgInfo.packageName, 0);
                    AppItem appItem = new AppItem();
                    appItem.packageName = pkgInfo.packageName;
                    appItem.isSystemApp = false;
                    appItem.versionName = path;
                    appItem.icon = pkgInfo.applicationInfo.loadIcon(pm);
                    appItem.label = pkgInfo.applicationInfo.loadLabel(pm);
                    appItem.flags = pkgInfo.applicationInfo.targetSdkVersion;
                    appItem.permissions = pkgInfo.requestedPermissions;
                    AppInfoLite appInfoLite = new AppInfoLite(appItem);
                    InstallSession installSession = new InstallSession();
                    if (installedAppInfo == null) {
                        VAppInstallerParams params = new VAppInstallerParams();
                        Uri uri = appInfoLite.getUri();
                        VLog.i("VAUtil","uri = "+uri.getScheme());
                        VAppInstallerResult res = VirtualCore.get().installPackage(uri, params);
                        VLog.i("VAUtil","res = "+res.status);
                        // A failed fresh install reports code 10 and leaves downBean.state
                        // untouched.
                        if (res.status != VAppInstallerResult.STATUS_SUCCESS) {
                            if (callback != null)
                                callback.onFailure(10,"安装错误");
                            return;
                        }
                        // State and appData are set on the shared bean before the callback check,
                        // so they hold even when no one is notified.
                        downBean.state = 4;
                        downBean.appData = AppSignatureProvider.getInstance().getAppData(appItem.packageName);
                        if (callback == null) {
                            return;
                        }
                        // Install and cache paths are only looked up when a callback will receive
                        // the bean; the directory is keyed by downBean.packageName.
                        File filePath = new File(PathUtils.getInternalAppDataPath()+"/virtual/data/app/"+downBean.packageName);
                        if(filePath.exists()){
                            VLog.i("VAUtil","filePath = "+filePath.getPath());
                            downBean.installPath = filePath.getPath();
                            File cachePath = new File(PathUtils.getInternalAppDataPath()+"/virtual/data/user/0/"+downBean.packageName);
                            VLog.i("VAUtil","cachePath = "+cachePath.getPath());
                            downBean.appCachePath = cachePath.getPath();
                        }
                        callback.onSuccess(downBean);
                    } else {
                        VLog.i("VAUtil","覆盖安装");
                        VAppInstallerParams params = new VAppInstallerParams(VAppInstallerParams.FLAG_INSTALL_OVERRIDE_NO_CHECK,
                                VAppInstallerParams.MODE_FULL_INSTALL);
                        Uri uri = appInfoLite.getUri();
                        VLog.i("VAUtil","uri = "+uri.getScheme());
                        VAppInstallerResult res = VirtualCore.get().installPackage(uri, params);
                        VLog.i("VAUtil","res = "+res.status);
                        // A failed override reports 11, the same code installForSdResult returns
                        // for that case.
                        if (res.status != VAppInstallerResult.STATUS_SUCCESS) {
                            if (callback != null)
                                callback.onFailure(11,"更新错误");
                            return;
                        }
                        // Unlike installForSd, a successful override here also sets state 4,
                        // appData and the sandbox paths before notifying.
                        downBean.state = 4;
                        downBean.appData = AppSignatureProvider.getInstance().getAppData(appItem.packageName);

                        if (callback == null) {
                            return;
                        }

                        File filePath = new File(PathUtils.getInternalAppDataPath()+"/virtual/data/app/"+downBean.packageName);
                        if(filePath.exists()){
                            VLog.i("VAUtil","filePath = "+filePath.getPath());
                            downBean.installPath = filePath.getPath();
                            File cachePath = new File(PathUtils.getInternalAppDataPath()+"/virtual/data/user/0/"+downBean.packageName);
                            VLog.i("VAUtil","cachePath = "+cachePath.getPath());
                            downBean.appCachePath = cachePath.getPath();

                        }
                        callback.onSuccess(downBean);

                    }
                } catch (Exception e) {
                    VLog.i("VAUtil","installForSd fail");
                    e.printStackTrace();
                    // Any exception in the install steps is reported as code 10, whether it arose
                    // in a fresh install or an override.
                    if (callback != null) {
                        callback.onFailure(10, "安装错误");
                    }
                }
            }
        });
    }

    /**
     * 阻塞式安装，安装完成后更新 state 状态
     */
    public static void installForSdSync(Context context,  DownBean bean) {
        // Runs entirely on the calling thread. The database lookup comes first, so an unchanged
        // version skips both reporting and installing.
        AppInfo info = AppDatabase.getInstance().getAppInfoDao().getAppByPackageName(bean.packageName);
        // 已安装且版本相同实则回调返回成功
        LogUtils.d("installForSdSync", "LBS_DOWNLOAD，completed  bean:" + bean.appName);
        // versionName is checked for null before equals, so a bean without a version always goes
        // through installation.
        if (info != null && bean.versionName != null && bean.versionName.equals(info.installVersionName)) {
            LogUtils.d("installForSdSync", "LBS_DOWNLOAD，completed 已安装，版本相同" + info.appName, "downBean versionName:" + bean.versionName, "installVersionName:" + info.installVersionName);
            bean.state = 4;
            bean.installPath = info.installPath;
            bean.appCachePath = info.appCachePath;
            DownloadStore.saveToAppInfo(bean);
            return;
        }

        // app 安装执行：安装前上报启动，安装后上报进入

        GameInfo gameInfo = HomePreInfoManager.INSTANCE.getGameInfoForPackageName(bean.packageName);

        // One GameInfo lookup serves both the launch and enter reports; packages unknown to
        // HomePreInfoManager are installed with no reports.
        if(gameInfo!=null){
            // 安装开始前上报启动游戏
            PositionReporter.reportGameLaunch(gameInfo);
        }

        // 阻塞式安装
        int result = installForSdResult(context, bean);
        // Example: result 4 sets state 4, records sandbox paths if the app directory exists, and
        // saves through saveToAppInfo. Results 10 and 11 become the state and go to
        // saveDownloadState. -1 matches no case, leaving the bean and both stores as they were.
        switch (result) {
            case 4://安装成功
                bean.state = 4;
                // 获取app沙盒内目录路径信息
                File filePath = new File(PathUtils.getInternalAppDataPath()+"/virtual/data/app/"+bean.packageName);
                if(filePath.exists()){
                    VLog.i("VAUtil","filePath = "+filePath.getPath());
                    bean.installPath = filePath.getPath();
                    File cachePath = new File(PathUtils.getInternalAppDataPath()+"/virtual/data/user/0/"+bean.packageName);
                    VLog.i("VAUtil","cachePath = "+cachePath.getPath());
                    bean.appCachePath = cachePath.getPath();
                }
                DownloadStore.saveToAppInfo(bean);
                break;
            case 10: //安装错误
            case 11: //更新错误
                bean.state = result;
                DownloadStore.saveDownloadState(bean);
        }

        // The enter report is sent whatever the install result, including -1.
        if(gameInfo!=null){
            // 安装结束后上报进入游戏
            PositionReporter.reportGameEnter(gameInfo);
        }

    }

    /**
     * Launches the package for the given sandbox user. A package that runs in the extension
     * process needs the extension package installed and its boot permission. If either is missing,
     * a toast is shown and false is returned without trying to launch.
     */
    public static boolean launchVirtualApp(int userId, String packageName){
        if(VirtualCore.get().isRunInExtProcess(packageName)){
            if(!VirtualCore.get().isExtPackageInstalled()){
                Toast.makeText(App.getInstance(), "该app不支持蜂窝64位运行，请使用蜂窝32位运行", Toast.LENGTH_SHORT).show();
                return false;
            } else if (!VExtPackageAccessor.hasExtPackageBootPermission()){
                Toast.makeText(App.getInstance(), "No Permission to boot extension package.", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        // Otherwise the result is whatever VActivityManager.launchApp reports.
        return VActivityManager.get().launchApp(userId, packageName);
    }
}
