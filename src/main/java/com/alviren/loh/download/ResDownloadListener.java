package com.alviren.loh.download;

import android.os.SystemClock;
import android.util.Log;

import com.blankj.utilcode.util.FileUtils;

import com.alviren.loh.installer.VaInstallManager;
import com.alviren.loh.installer.ZipInstallTask;
import com.alviren.loh.model2.DownWorkEvent;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

/**
 * The listener of one download (a FileDownloadListener). It keeps the bean's
 * state, sizes and speed, saves the state through DownloadStore, feeds the buttons through
 * FileDownListenerDispatcher and, once the file is complete, hands it to install by the bean's
 * install type: 0 into the virtual space (VaInstallManager), 1 to the system installer (state 2,
 * the button offers it), 2 a plain resource (done, 4), 3 an XAPK/zip (ZipInstallTask).
 */
public class ResDownloadListener extends FileDownloadListener {
    private static final String TAG = "ResDownloadListener";

    private DownBean downBean;

    private long lastTime;
    private long lastBytes;

    public void setDownBean(DownBean downBean) {
        this.downBean = downBean;
    }

    public DownBean getDownBean() {
        return downBean;
    }

    private void changeState(int state) {
        downBean.state = state;
        DownloadStore.saveAsyncState(downBean);
    }

    private void setBytes(BaseDownloadTask task, long soFarBytes, long totalBytes) {
        downBean.downloadId = task.getId();
        downBean.currentBytes = soFarBytes;
        if (totalBytes > 0) {
            downBean.totalBytes = totalBytes;
        }
    }

    @Override
    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        // pending
        Log.d(TAG, "pending " + downBean.url);
        setBytes(task, soFarBytes, totalBytes);
        downBean.speed = 0;
        changeState(0);
        FileDownListenerDispatcher.dispatchPending(downBean);
    }

    @Override
    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
        // connected; isContinue is true when it goes on from bytes already there (Range)
        super.connected(task, etag, isContinue, soFarBytes, totalBytes);
        Log.d(TAG, "connected " + downBean.url + " continue:" + isContinue + " " + soFarBytes + "/" + totalBytes);
        setBytes(task, soFarBytes, totalBytes);
        lastTime = SystemClock.elapsedRealtime();
        lastBytes = soFarBytes;
        changeState(1);
        FileDownListenerDispatcher.dispatchConnect(downBean);
    }

    @Override
    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        // progress
        setBytes(task, soFarBytes, totalBytes);
        long now = SystemClock.elapsedRealtime();
        if (now > lastTime) {
            downBean.speed = (int) ((soFarBytes - lastBytes) * 1000L / 1024L / (now - lastTime));
            lastTime = now;
            lastBytes = soFarBytes;
        }
        if (downBean.state != 1) {
            changeState(1);
        } else {
            FileDownListenerDispatcher.dispatchProgressBean(downBean);
            EventBus.getDefault().post(new DownWorkEvent(1, downBean));
        }
    }

    @Override
    protected void retry(BaseDownloadTask task, Throwable e, int retryingTimes, int soFarBytes) {
        super.retry(task, e, retryingTimes, soFarBytes);
        Log.d(TAG, "retry " + retryingTimes + " " + downBean.url + " " + e);
        FileDownListenerDispatcher.dispatchRetry(downBean);
    }

    @Override
    protected void completed(BaseDownloadTask task) {
        // completed
        Log.d(TAG, "completed " + downBean.toString());
        downBean.downloadId = task.getId();
        if (downBean.totalBytes <= 0) {
            downBean.totalBytes = new File(downBean.installApkPath).length();
        }
        downBean.currentBytes = downBean.totalBytes;
        downBean.speed = 0;
        FileDownListenerDispatcher.dispatchProgressBean(downBean);
        install();
    }

    /**
     * Where a finished download goes, by its install type.
     */
    private void install() {
        switch (downBean.installType) {
            case 1:
                // 系统安装：按钮显示“安装”，点击后交给系统安装器
                changeState(2);
                break;
            case 2:
                // 资源文件，下载完即完成
                changeState(4);
                break;
            case 3:
                // xapk / zip：解压后安装
                String zipPath = downBean.installApkPath;
                if (downBean.downPath == null || downBean.downPath.isEmpty()) {
                    downBean.downPath = zipPath;
                }
                ZipInstallTask.installFromZip(zipPath, unzipDirOf(zipPath), downBean);
                break;
            default:
                // apk：安装到虚拟空间
                VaInstallManager.getInstance().enqueue(downBean);
                break;
        }
    }

    /**
     * The folder ApkInstallerFactory unzips into: beside the file, its name without the
     * extension plus "-temp".
     */
    private static String unzipDirOf(String zipPath) {
        File file = new File(zipPath);
        return file.getParent() + File.separator + FileUtils.getFileNameNoExtension(file) + "-temp";
    }

    @Override
    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        // paused
        Log.d(TAG, "paused " + downBean.url + " " + soFarBytes + "/" + totalBytes);
        setBytes(task, soFarBytes, totalBytes);
        downBean.speed = 0;
        changeState(3);
        FileDownListenerDispatcher.dispatchPause(downBean);
    }

    @Override
    protected void error(BaseDownloadTask task, Throwable e) {
        // error
        Log.d(TAG, "error " + downBean.url + " " + e);
        if (e != null) {
            e.printStackTrace();
        }
        downBean.speed = 0;
        changeState(9);
    }

    @Override
    protected void warn(BaseDownloadTask task) {
        // warn: the same task is already pending or running
        Log.d(TAG, "warn " + downBean.url);
        FileDownListenerDispatcher.dispatchWarn(downBean);
    }
}
