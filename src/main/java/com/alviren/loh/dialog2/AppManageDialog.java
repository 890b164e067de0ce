/*
 * Full-screen dialog that manages one installed app. It offers two actions: clearing the app's
 * data inside the virtual environment, or uninstalling it after a confirmation. Both actions show
 * a shared loading dialog first and run the VirtualCore call through UiUtils' deferred manager.
 * The done step closes both the loading dialog and this dialog. The constructor's appInfo and
 * resultCallback are package-visible so DeleteCallback can read them after an uninstall.
 * resultCallback may be null, and every use checks for that.
 */
package com.alviren.loh.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import app.data.remote.PositionReporter;
import app.core.data.remote.callback.ResultCallback;

import com.blankj.utilcode.util.ToastUtils;
import com.alviren.data.bean.AppInfo;
import com.alviren.loh.download.DownloadStore;
import com.alviren.loh.install.UiUtils;
import com.alviren.loh.model2.InfoHolders;
import com.ixridex.hw.R;
import com.lody.virtual.client.core.VirtualCore;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AppManageDialog extends Dialog {
    final AppInfo appInfo;
    /**
     * Receives true after a successful data clear or deletion, or false after a failed clear. It
     * is optional; null skips the report.
     */
    final ResultCallback<Boolean> resultCallback;
    /**
     * Created lazily by showLoading and then reused, so repeated actions never stack several
     * loading dialogs.
     */
    private LoadingDialog loadingDialog;

    public AppManageDialog(@NonNull Context context, AppInfo appInfo, ResultCallback<Boolean> resultCallback) {
        super(context, R.style.full_dialog_theme);
        this.appInfo = appInfo;
        this.resultCallback = resultCallback;
    }

    /**
     * Uninstalls for user 0 off the UI thread. Only the done step is attached. It passes the app
     * as a one-element list to DownloadStore.deleteAppInfos with a DeleteCallback, which handles
     * the toast, file removal and result report. It then posts an InfoHolder event for the app and
     * closes both dialogs.
     */
    private void uninstallApp() {
        showLoading();
        UiUtils.getDeferredManager().when(() -> VirtualCore.get().uninstallPackageAsUser(appInfo.packageName, 0))
                .done((Boolean unused) -> {
                    List<AppInfo> appInfos = new ArrayList<>();
                    appInfos.add(appInfo);
                    DownloadStore.deleteAppInfos(appInfos, new DeleteCallback(this));
                    EventBus.getDefault().post(new InfoHolders.InfoHolder(appInfo));
                    dismissLoading();
                    dismiss();
                });
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void initData() {

    }

    private void initDialogFlags() {

    }

    private void initAnimation() {

    }

    private void initViews() {
        setContentView(R.layout.lol_dialog_app_management_layout);
        // Tapping the content area is a way to close the dialog, since onCreate turns off
        // back-press and outside-touch cancelling.
        findViewById(R.id.layout_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.tv_app_clear_data).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                // The Boolean from cleanPackageData picks the toast text and is passed to
                // resultCallback. Position record 13 is reported only when it is true.
                UiUtils.getDeferredManager().when(() -> VirtualCore.get().cleanPackageData(appInfo.packageName, 0))
                        .done((Boolean success) -> {
                            String notice;
                            if (success) {
                                PositionReporter.reportPositionRecord(13, appInfo.packageName, "");
                                notice = "清除成功";
                            } else {
                                notice = "清除失败";
                            }
                            ToastUtils.showLong(notice);
                            dismissLoading();
                            dismiss();
                            if (resultCallback != null) {
                                resultCallback.onResult(success);
                            }
                        });
            }
        });
        findViewById(R.id.tv_app_del_data).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uninstalling takes a second step. ConfirmDialog passes the tapped button's view
                // id as which, and only tv_sure leads to uninstallApp. The confirm dialog is
                // dismissed first in both branches.
                ConfirmDialog confirmDialog = new ConfirmDialog(getContext(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case R.id.tv_cancel:
                                dialog.dismiss();
                                break;
                            case R.id.tv_sure:
                                dialog.dismiss();
                                uninstallApp();
                                break;
                        }
                    }
                });
                confirmDialog.show();
            }
        });
    }

    /**
     * Reuses the single loading dialog and skips show when it is already showing, so two calls in
     * a row show it once.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext());
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back press and outside taps do nothing; the dialog closes only through its own tap
        // handlers and action results.
        setCancelable(false);
        // A transparent, padding-free, match-parent window lets the layout fill the whole screen
        // with its own backdrop.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // initDialogFlags, initData and initAnimation have empty bodies. initViews is the step
        // that inflates the layout and wires every click handler.
        initDialogFlags();
        initViews();
        initData();
        initAnimation();
    }
}
