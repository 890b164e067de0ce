/*
 * Single process-wide queue that runs installs on TaskExecutor, with at most one pending task per
 * package name. enqueue wraps a DownBean in ApkFileInstaller, while enqueueInstaller takes a ready
 * installer whose bean is already set. Each task either marks the download for external
 * installation and stops, or saves an in-progress state and runs the installer's runInstall
 * synchronously. It then removes its package entry, so the package can be enqueued again.
 */
package com.alviren.loh.installer;

import android.os.Build;

import com.blankj.utilcode.util.LogUtils;
import com.alviren.data.bean.GameInfo;
import com.alviren.loh.App;
import com.alviren.loh.download.DownBean;
import com.alviren.loh.download.DownloadStore;
import com.alviren.loh.download.FileDownListenerDispatcher;
import com.alviren.loh.install.TaskExecutor;

import java.util.HashMap;
import java.util.Map;

/**
 * va虚拟安装管理器
 */
public class VaInstallManager {
    private static final String TAG = "VaInstallManager";

    /**
     * volatile with the double check in getInstance lets only the first caller construct the
     * instance while later calls skip the lock.
     */
    private static volatile VaInstallManager instance;

    public static VaInstallManager getInstance() {
        if (instance == null) {
            synchronized (VaInstallManager.class) {
                if (instance == null) {
                    instance = new VaInstallManager();
                }
            }
        }
        return instance;
    }

    /**
     * Keyed by packageName: a second enqueue for a package whose task has not finished is logged
     * and dropped, even if it carries a different installer.
     */
    private final Map<String, InstallRunnable> pendingInstalls = new HashMap<>();


    public void enqueue(final DownBean downBean) {
        InstallRunnable installRunnable = pendingInstalls.get(downBean.packageName);
        if (installRunnable == null) {
            LogUtils.d(TAG, "加入安装队列");
            ApkFileInstaller mInstaller = new ApkFileInstaller(downBean);
            installRunnable = new InstallRunnable(mInstaller);
            TaskExecutor.execute(installRunnable);
            pendingInstalls.put(downBean.packageName, installRunnable);
        } else {
            LogUtils.d(TAG, "已存在安装队列");
        }
    }

    public void enqueueInstaller(final BaseInstaller baseInstaller) {
        InstallRunnable installRunnable = pendingInstalls.get(baseInstaller.getBean().packageName);
        if (installRunnable == null) {
            LogUtils.d(TAG, "加入安装队列");
            installRunnable = new InstallRunnable(baseInstaller);
            TaskExecutor.execute(installRunnable);
            pendingInstalls.put(baseInstaller.getBean().packageName, installRunnable);
        } else {
            LogUtils.d(TAG, "已存在安装队列");
        }
    }


    public class InstallRunnable implements Runnable {
        private final BaseInstaller installer;

        InstallRunnable(BaseInstaller installer) {
            this.installer = installer;
        }

        @Override
        public void run() {
            DownBean downBean = installer.getBean();
            LogUtils.d(TAG, "安装开始：" + downBean.toString());
            FileDownListenerDispatcher.dispatchProgress(downBean, -1);
            GameInfo gameInfo = downBean.getGameInfo();
            boolean haveInstallPermission=true;
            // The permission is queried only for beans with needsRetry on API 30 and above;
            // otherwise it is taken as granted.
            if (downBean.needsRetry && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                haveInstallPermission = App.getInstance().getPackageManager().canRequestPackageInstalls();
            }
            // && binds tighter than ||, so this reads (gameInfo present and InstallType 1) or
            // permission missing. Either case saves state 2 and runs no installer.
            if (gameInfo!=null&&gameInfo.InstallType==1 || !haveInstallPermission) {// 外部安装，或者需要授权
                downBean.state = 2;
                DownloadStore.saveDownloadState(downBean);
                // 移除队列
                pendingInstalls.remove(downBean.packageName);
                LogUtils.d(TAG, "安装结束 外部安装，或者需要授权:"+downBean.toString(), "haveInstallPermission:"+haveInstallPermission);
            } else {// 本地安装
                // State 7 is saved before runInstall, which blocks this executor thread until the
                // virtual install and the subclass step have finished.
                downBean.state = 7;
                DownloadStore.saveDownloadState(downBean);
                // 执行安装
                installer.runInstall();
                // 安装完成，移除队列
                pendingInstalls.remove(downBean.packageName);
                LogUtils.d(TAG, "安装结束 VA安装:" + downBean.toString());
            }
        }
    }
}
