/*
 * Self-update dialog for the host app. It shows a VersionInfo's version, size and notes. A tap on
 * the whole view either installs an APK already saved under PathConfig.APK_DIR or downloads it
 * with a DownloadTask on a thread pool. Download callbacks become Messages for the Handler, which
 * updates the progress bar and button text. On completion the Handler installs the APK and closes;
 * on failure it offers a retry. onCreate creates the executor, so the dialog must be created
 * before a download starts.
 */
package com.alviren.loh.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.config.PathConfig;
import base.common.kit.download.DownloadInfo;
import base.common.kit.download.DownloadListener;
import base.common.kit.download.DownloadTask;
import app.cache.FileSizeUtils;

import com.blankj.utilcode.util.AppUtils;
import com.alviren.data.bean.VersionInfo;
import com.ixridex.hw.R;
import com.lody.virtual.helper.utils.VLog;

import java.io.File;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class UpdateDialog extends Dialog implements View.OnClickListener {
    /**
     * Values of Message.what sent by the download listener and compared in handler.
     */
    private static int MSG_DOWNLOAD_DONE = 801;
    private static int MSG_DOWNLOAD_FAILED = 802;
    private static int MSG_PROGRESS = 803;
    private static int MSG_DOWNLOAD_CANCELED = 804;
    private ThreadPoolExecutor executor;
    private TextView versionText, sizeText, contentText;
    private TextView confirmButton;
    private TextView wrongText, hintText;
    private RelativeLayout allView;
    private ProgressBar progressBar;
    private VersionInfo versionInfo;
    /**
     * Set true by the VersionInfo constructor and false by dismiss. isDownloading exposes it, and
     * nothing else in the class changes it.
     */
    private boolean downloading = false;
    /**
     * Non-null while a task exists, since startDownload builds one only when this is null. The
     * failure branch clears it so a retry tap can start a new task.
     */
    private DownloadTask downloadTask;
    /**
     * Built on the first tap and then replaced by the DownloadInfo carried in each message, so
     * later taps reuse the same save dir and file name.
     */
    private DownloadInfo downloadInfo;
    /**
     * Created with no Looper argument, so it binds to the constructing thread's looper, which must
     * be the main thread for these view updates.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            if (msg.what == MSG_DOWNLOAD_DONE) {
                downloadInfo = (DownloadInfo) msg.obj;
                Toast.makeText(getContext(), "下载完成", Toast.LENGTH_LONG).show();
                // Installs only if the file exists; the dialog closes either way.
                File file = new File(downloadInfo.getSaveDir(), downloadInfo.getFileName());
                if (file.exists()) {
                    AppUtils.installApp(file);
                }
                dismiss();
            }
            if (msg.what == MSG_DOWNLOAD_FAILED) {
                downloadInfo = (DownloadInfo) msg.obj;
                downloadTask = null;
                Toast.makeText(getContext(), "更新失败，请稍后重试", Toast.LENGTH_LONG).show();
                // On failure the bar is filled to 100 of 100 and the button relabeled, so the user
                // can tap again.
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setMax(100);
                progressBar.setProgress(100);
                confirmButton.setText("重试");
                confirmButton.setVisibility(View.VISIBLE);
            }
            if (msg.what == MSG_PROGRESS) {
                downloadInfo = (DownloadInfo) msg.obj;
                // The button text changes only while the task is not stopped. The bar takes max
                // and progress straight from the listener; for example, max 2048 with progress 512
                // shows a quarter.
                if (!downloadInfo.isStop()) {
                    confirmButton.setText("更新中");
                }
                progressBar.setMax(msg.arg1);
                progressBar.setProgress(msg.arg2);
            }
        };
    };

    /**
     * versionInfo stays null here, so bindVersionInfo changes nothing and downloading stays false.
     */
    public UpdateDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initViews();
    }

    public UpdateDialog(@NonNull Context context, VersionInfo version) {
        super(context, R.style.MyDialog);
        this.versionInfo = version;
        initViews();
        downloading = true;
    }

    private void startDownload() {
        if (downloadTask == null) {
            // Each listener event is posted as a new Message to handler, so views are touched only
            // on handler's thread.
            downloadTask = new DownloadTask(getContext(), downloadInfo, new DownloadListener() {

                @Override
                public void updateProgress(int max, int progress, double speed, DownloadInfo info) {
                    VLog.d("UPVERSION", "updateProgress" + progress);
                    Message msg = new Message();
                    msg.what = MSG_PROGRESS;
                    msg.arg1 = max;
                    msg.arg2 = progress;
                    msg.obj = info;
                    handler.sendMessage(msg);
                }

                @Override
                public void onDownloadCanceled(DownloadInfo info) {
                    VLog.d("UPVERSION", "onDownloadCanceled");
                    Message msg = new Message();
                    msg.what = MSG_DOWNLOAD_CANCELED;
                    msg.obj = info;
                    handler.sendMessage(msg);
                }

                @Override
                public void onDownloadComplete(DownloadInfo info) {
                    VLog.d("UPVERSION", "onDownloadComplete");
                    Message msg = new Message();
                    msg.what = MSG_DOWNLOAD_DONE;
                    msg.obj = info;
                    handler.sendMessage(msg);
                }

                @Override
                public void onDownloadFailed(DownloadInfo info, String responseInfo) {
                    VLog.d("UPVERSION", "onDownloadFailed");
                    Message msg = new Message();
                    msg.what = MSG_DOWNLOAD_FAILED;
                    msg.obj = info;
                    handler.sendMessage(msg);
                }
            });
            // executor is created only in onCreate, so this needs the dialog to have been created.
            executor.execute(downloadTask);
        }
    }

    /**
     * The bar starts full. Update type 1 makes the dialog impossible to cancel. Any other type
     * allows closing by an outside touch, which also makes it cancelable.
     */
    private void bindVersionInfo() {
        if (versionInfo != null) {
            contentText.setText(versionInfo.getUpdateContent());
            versionText.setText("版本号:" + versionInfo.getVersion());
            sizeText.setText("大小:" + FileSizeUtils.formatSize(versionInfo.getFileSize()));
            confirmButton.setText(com.alviren.yl.R.string.pop_btn_update);
            progressBar.setProgress(100);
            if (versionInfo.getUpdateType() == 1) {
                setCancelable(false);
            } else {
                setCanceledOnTouchOutside(true);
            }
        }
    }

    private void initViews() {
        setContentView(R.layout.dialog_update);
        confirmButton = findViewById(R.id.tv_update_sure);
        allView = findViewById(R.id.all_view);
        allView.setOnClickListener(this);
        sizeText = findViewById(R.id.tv_update_size);
        versionText = findViewById(R.id.tv_update_versionname);
        contentText = findViewById(R.id.tv_update_content);
        contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
        progressBar = findViewById(R.id.rlProgressBar);
        wrongText = findViewById(R.id.tv_update_wrong);
        bindVersionInfo();
    }

    /**
     * Clears the downloading flag on every dismiss, including after a finished download and when
     * the install URL is empty.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        downloading = false;
    }

    public boolean isDownloading () {
        return downloading;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.all_view) {
            // An empty install URL just closes the dialog.
            if (!TextUtils.isEmpty(versionInfo.getInstallUrl())) {
                VLog.d("UPVERSION", "onClick");
                if (downloadInfo == null) {
                    downloadInfo = new DownloadInfo();
                    downloadInfo.setSaveDir(PathConfig.APK_DIR);
                    // The name joins the host package name, version number and version code, for
                    // example pkg_2.1_21.apk. Each version therefore gets its own file, and an
                    // earlier finished download is caught by the exists check below.
                    downloadInfo.setFileName(getContext().getPackageName() + "_" + versionInfo.getVersionNum() + "_" + versionInfo.getVersionCode() + ".apk");
                    downloadInfo.setUrl(versionInfo.getInstallUrl());
                    downloadInfo.setStop(false);
                }
                File file = new File(downloadInfo.getSaveDir(), downloadInfo.getFileName());
                if (file.exists()) {
                    AppUtils.installApp(file);
                } else {
                    startDownload();
                }
            } else {
                dismiss();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 50 core and 50 max threads, a 50-second idle timeout and a 3000-slot queue.
        // allowCoreThreadTimeOut lets even core threads end after 50 idle seconds, so an idle pool
        // holds no threads.
        executor = new ThreadPoolExecutor(
                50,
                50, 50, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(3000));
        executor.allowCoreThreadTimeOut(true);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
