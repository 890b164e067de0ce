/*
 * Logs each download lifecycle callback for the DownBean given through setTask and updates that
 * bean's state. Errors set state 9. Progress sets state 1. Completion either sets state 4 for
 * installType 2 or hands the bean to VirtualInstallUtil.installAsync. setTask must run before
 * completed, error or progress fire, because those three dereference the stored bean.
 */
package com.alviren.loh.download;

import com.alviren.loh.App;
import com.alviren.loh.install.VirtualInstallUtil;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;

public class DownloadLogger extends FileDownloadListener {

    /**
     * Bean whose state these callbacks change; it is distinct from the BaseDownloadTask parameter
     * that each callback receives.
     */
    private DownBean task;


    @Override
    protected void completed(BaseDownloadTask task) {
        com.lody.virtual.helper.utils.VLog.i("LBS_DOWNLOAD", "completed ==> " + this.task.toString() + ",当前线程:" + Thread.currentThread().getName());
        // State 1 is set first; installType 2 then overwrites it with 4. Every other install type
        // stays at 1 while the asynchronous install runs.
        this.task.state = 1;
        if (this.task.installType == 2) {
            this.task.state = 4;
        } else {
            VirtualInstallUtil.installAsync(App.getInstance(), this.task);
        }
    }

    @Override
    protected void error(BaseDownloadTask task, Throwable ex) {
        if (ex != null) {
            ex.printStackTrace();
        }
        com.lody.virtual.helper.utils.VLog.i("LBS_DOWNLOAD", "error ==> " + this.task.toString() + ",当前线程:" + Thread.currentThread().getName());
        this.task.state = 9;
    }

    @Override
    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        com.lody.virtual.helper.utils.VLog.i("LBS_DOWNLOAD", "paused ==> " + Thread.currentThread().getName());

    }

    @Override
    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        this.task.state = 1;
        com.lody.virtual.helper.utils.VLog.i("LBS_DOWNLOAD", "progress ==> " + this.task.toString() + ",当前进度:" + soFarBytes + "/" + totalBytes + ",当前线程" + Thread.currentThread().getName());

    }

    @Override
    protected void warn(BaseDownloadTask task) {
        com.lody.virtual.helper.utils.VLog.i("LBS_DOWNLOAD", "warn ==> " + Thread.currentThread().getName());
    }

    @Override
    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

    }

    public void setTask(DownBean task) {
        this.task = task;
    }
}
