package com.alviren.loh.dialog2;

import android.text.TextUtils;

import app.data.remote.PositionReporter;

import com.blankj.utilcode.util.a0;
import com.blankj.utilcode.util.j1;

import org.jdeferred.DoneCallback;

class DeleteCallback implements DoneCallback {
    final AppManageDialog dialog;

    DeleteCallback(AppManageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onDone(Object result) {
        j1.D("删除成功");
        if (dialog.resultCallback != null) {
            a0.p(dialog.appInfo.downPath);
            a0.p(dialog.appInfo.installApkPath);
            if (!TextUtils.isEmpty(dialog.appInfo.obbPath)) {
                a0.p(dialog.appInfo.obbPath);
            }
            dialog.resultCallback.onResult(Boolean.TRUE);
        }

        PositionReporter.reportPositionRecord(14, dialog.appInfo.packageName, "");
    }
}
