/*
 * jdeferred callback run after DownloadStore.deleteAppInfos finishes an AppManageDialog uninstall.
 * It always shows a success toast and reports position record 14 for the package. The download,
 * installed-APK and non-empty OBB files are removed, and true is sent, only when the dialog has a
 * resultCallback.
 */
package com.alviren.loh.dialog2;

import android.text.TextUtils;

import app.data.remote.PositionReporter;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ToastUtils;

import org.jdeferred.DoneCallback;

class DeleteCallback implements DoneCallback {
    final AppManageDialog dialog;

    DeleteCallback(AppManageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onDone(Object result) {
        ToastUtils.showLong("删除成功");
        if (dialog.resultCallback != null) {
            FileUtils.delete(dialog.appInfo.downPath);
            FileUtils.delete(dialog.appInfo.installApkPath);
            if (!TextUtils.isEmpty(dialog.appInfo.obbPath)) {
                FileUtils.delete(dialog.appInfo.obbPath);
            }
            dialog.resultCallback.onResult(Boolean.TRUE);
        }

        PositionReporter.reportPositionRecord(14, dialog.appInfo.packageName, "");
    }
}
