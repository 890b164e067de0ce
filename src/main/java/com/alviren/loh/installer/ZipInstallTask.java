/*
 * Moves a downloaded zip toward installation on a background thread. It first checks the app
 * database: an app already installed at the same version with its obb present is skipped and
 * marked with state 4. Otherwise it deletes destDirPath, saves state 5 and builds an installer
 * with ApkInstallerFactory, then attaches the bean. onSuccess hands the installer to
 * VaInstallManager. Any exception thrown in the background step reaches onFail, which saves state
 * 10.
 */
package com.alviren.loh.installer;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.LogUtils;
import com.alviren.data.bean.AppInfo;
import com.alviren.data.database.AppDatabase;
import com.alviren.loh.download.DownBean;
import com.alviren.loh.download.DownloadStore;

import java.io.File;

/**
 * 应用资源zip解压、安装
 * 1、解压
 * 2、安装
 */
public class ZipInstallTask {

    public static void installFromZip(String zipFilePath, String destDirPath, final DownBean bean) {
        LogUtils.d("ResUnZip", "zipFilePath:" + zipFilePath);
        LogUtils.d("ResUnZip", "destDirPath:" + destDirPath);
        // bean is dereferenced here before any background work, so it must not be null.
        LogUtils.d("ApkInstallerFactory", "bean.obbPath:" + bean.obbPath);
        ThreadUtils.executeByCached(new ThreadUtils.SimpleTask<BaseInstaller>() {
            @Override
            public BaseInstaller doInBackground() throws Throwable {
                AppDatabase db = AppDatabase.getInstance();
                AppInfo info = db.getAppInfoDao().getAppByPackageName(bean.packageName);
                //去掉已经安装的
                if (info != null && bean.versionName.equals(info.installVersionName) && info.isObbExists()) {
                    LogUtils.d("ResUnZip", "LBS_DOWNLOAD，completed  appInfo:" + info.toString());
                    LogUtils.d("ResUnZip", "LBS_DOWNLOAD，completed 已安装，版本相同");
                    // Returning null routes to the null branch of onSuccess, which records the
                    // skip.
                    return null;
                }
                //导出之前先判断是否存在该目录，如果存在则删除
                File file = new File(destDirPath);
                if (file.exists()) {
                    LogUtils.d("ResUnZip", "LBS_DOWNLOAD，删除已存在的文件");
                    FileUtils.delete(file);
                }

                bean.state = 5;
                DownloadStore.saveDownloadState(bean);

                // A null from createInstaller makes the next line throw, so an unzip failure ends
                // in onFail with state 10, not in the skip branch.
                BaseInstaller baseInstaller = ApkInstallerFactory.createInstaller(zipFilePath, bean);
                bean.installApkPath = baseInstaller.getApkPath();
                // setBean must come before the return, because enqueueInstaller keys the queue by
                // getBean().packageName and runInstall uses the bean.
                baseInstaller.setBean(bean);
                return baseInstaller;
            }

            @Override
            public void onSuccess(BaseInstaller result) {
                if (result != null) {
                    LogUtils.d("ResUnZip", "onSuccess installForSd:"+bean.toString());
                    VaInstallManager.getInstance().enqueueInstaller(result);
                } else {
                    LogUtils.d("ResUnZip", "installForSd 已安装跳过");
                    bean.state = 4;
                    DownloadStore.saveAsyncState(bean);
                }
            }

            @Override
            public void onFail(Throwable t) {
                super.onFail(t);
                // 解压或创建安装器失败：安装出错
                bean.state = 10;
                DownloadStore.saveAsyncState(bean);
            }
        });
    }
}
