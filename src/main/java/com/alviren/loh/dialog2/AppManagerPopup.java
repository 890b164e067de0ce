/*
 * Popup with two actions for one game: delete and renew. Delete first looks up the game's package
 * in the app database on a cached background thread. If a record exists, it uninstalls the app
 * from the virtual environment and removes its stored record and files. It then reports the
 * removal, posts events and drops the app from the download manager. Renew only calls the
 * StateListener's onStart and closes. The listener gets onStop after the lookup whether or not a
 * record was found.
 */
package com.alviren.loh.dialog2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.data.remote.PositionReporter;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.alviren.data.bean.AppInfo;
import com.alviren.data.bean.GameInfo;
import com.alviren.data.database.AppDatabase;
import com.alviren.loh.download.DownloadManager;
import com.alviren.loh.download.DownloadStore;
import com.alviren.loh.model2.CountEvent;
import com.alviren.loh.model2.InfoHolders;
import com.alviren.loh.ui.widget.listener.StateListener;
import com.ixridex.hw.R;
import com.lody.virtual.client.core.VirtualCore;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AppManagerPopup extends PopupWindow {
    private final Context context;
    private TextView deleteButton;
    private TextView renewButton;
    private final GameInfo gameInfo;
    /**
     * Optional; each use is null-checked.
     */
    private StateListener listener;

    public AppManagerPopup(Context context, GameInfo gameInfo, StateListener callback) {
        super(context);
        this.context = context;
        this.gameInfo = gameInfo;
        this.listener = callback;
        // initViews must come before bindListeners because it assigns the two buttons that
        // bindListeners attaches to.
        initViews();
        bindListeners();
    }

    private void deleteApp(AppInfo appInfo) {
        // doInBackground runs on ThreadUtils' cached pool. onSuccess runs only after it returns,
        // on the main thread, so events, download cleanup and dismiss follow the uninstall and
        // file deletion.
        ThreadUtils.executeByCached(new ThreadUtils.SimpleTask<AppInfo>() {
            @Override
            public AppInfo doInBackground() throws Throwable {
                VirtualCore.get().uninstallPackageAsUser(appInfo.packageName, 0);
                DownloadStore.deleteAppInfo(appInfo);
                FileUtils.delete(appInfo.downPath);
                FileUtils.delete(appInfo.installApkPath);
                // obbPath is optional and is deleted only when non-empty; downPath and
                // installApkPath are always passed to FileUtils.delete.
                if (!TextUtils.isEmpty(appInfo.obbPath)) {
                    FileUtils.delete(appInfo.obbPath);
                }
                return appInfo;
            }

            @Override
            public void onSuccess(AppInfo result) {
                PositionReporter.reportPositionRecord(14, appInfo.packageName, "");
                EventBus.getDefault().post(new InfoHolders.InfoHolder(appInfo));
                EventBus.getDefault().post(new CountEvent(1));
                List<AppInfo> appInfos = new ArrayList<>();
                appInfos.add(appInfo);
                // The app is removed both from the pending download queue, as a one-element list,
                // and from any download keyed by its url.
                DownloadManager.INSTANCE.deleteDownQueue(appInfos);
                DownloadManager.INSTANCE.deleteDownload(appInfo.url);
                dismiss();
            }
        });
    }

    private void bindListeners() {
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ThreadUtils.executeByCached(new ThreadUtils.SimpleTask<AppInfo>() {
                    @Override
                    public AppInfo doInBackground() throws Throwable {
                       // Looks up by GameInfo.GamePackageName. A null result means there is no
                       // stored record: nothing is deleted, but onStop still fires.
                       return AppDatabase.getInstance().getAppInfoDao().getAppByPackageName(gameInfo.GamePackageName);
                    }

                    @Override
                    public void onSuccess(AppInfo result) {
                        if (result != null) {
                            deleteApp(result);
                        }
                        if (listener != null) {
                            listener.onStop();
                        }
                    }
                });

            }
        });
        renewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onStart();
                }
                dismiss();
            }
        });
    }

    private void initViews() {
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable let outside taps and back close the popup; the
        // transparent drawable keeps the layout's own look.
        setOutsideTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Inflated with a null parent because the popup has no view parent yet; width and height
        // wrap this content.
        View view = LayoutInflater.from(context).inflate(R.layout.popwindow_appmanager, null, false);
        setContentView(view);
        deleteButton = view.findViewById(R.id.pop_manager_delete_app);
        renewButton = view.findViewById(R.id.pop_manager_renew_app);
    }
}
