package com.alviren.loh.download;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alviren.data.bean.AppInfo;
import com.alviren.data.database.AppDatabase;
import com.alviren.data.database.dao.AppInfoDao;
import com.alviren.loh.model2.DownWorkEvent;

import org.greenrobot.eventbus.EventBus;
import org.jdeferred.DoneCallback;

import app.core.data.remote.callback.ResultCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps each download's state in the AppInfo table, one row per package name. Every save is
 * followed by the bean going to the buttons showing it (FileDownListenerDispatcher) and a
 * DownWorkEvent whose type is the saved state.
 */
public class DownloadStore {

    /**
     * One thread, so the asynchronous saves land in the order they were asked for.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "DownloadStore");
        thread.setDaemon(true);
        return thread;
    });
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static AppInfoDao dao() {
        return AppDatabase.getInstance().getAppInfoDao();
    }

    private static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Writes the bean's state (and the rest of its fields) to its package's row, creating the row
     * when there is none. Synchronous off the main thread; on the main thread it goes to the
     * store's thread, since the database is not read on the main thread.
     */
    public static void saveDownloadState(DownBean bean) {
        if (bean == null) {
            return;
        }
        if (isMainThread()) {
            saveAsyncState(bean);
            return;
        }
        save(bean, false);
    }

    public static void saveAsyncState(DownBean bean) {
        if (bean == null) {
            return;
        }
        executor.execute(() -> save(bean, false));
    }

    /**
     * After an install: the row also records the installed version and paths.
     */
    public static void saveToAppInfo(DownBean bean) {
        if (bean == null) {
            return;
        }
        if (isMainThread()) {
            executor.execute(() -> save(bean, true));
            return;
        }
        save(bean, true);
    }

    private static synchronized void save(DownBean bean, boolean installed) {
        try {
            if (!TextUtils.isEmpty(bean.packageName)) {
                AppInfoDao dao = dao();
                AppInfo info = dao.getAppByPackageName(bean.packageName);
                boolean isNew = info == null;
                info = bean.fillAppInfo(info);
                if (installed) {
                    info.installVersionName = bean.versionName;
                    info.installVersionCode = bean.versionCode;
                }
                if (isNew) {
                    dao.insertApps(info);
                } else {
                    dao.update(info);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyState(bean);
        if (installed) {
            // 安装完成：列表（下载、更新、首页）重新读取
            EventBus.getDefault().post(new DownWorkEvent.DownBeanHolder(bean));
        }
    }

    /**
     * Hands the bean to every button showing its url and to the download screens.
     */
    static void notifyState(DownBean bean) {
        // on the main thread, where the buttons add and remove their listeners
        mainHandler.post(() -> FileDownListenerDispatcher.dispatchProgressBean(bean));
        EventBus.getDefault().post(new DownWorkEvent(bean.state, bean));
    }

    /**
     * Finished rows (state 4) other than the Google pieces (type 0), read off the main thread.
     */
    public static void loadInstalledApps(ResultCallback<List<AppInfo>> callback) {
        executor.execute(() -> {
            List<AppInfo> result = new ArrayList<>();
            try {
                for (AppInfo info : dao().getFinished()) {
                    if (info.type != 0) {
                        result.add(info);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (callback != null) {
                    mainHandler.post(() -> callback.onFailure(-1, String.valueOf(e.getMessage())));
                }
                return;
            }
            if (callback != null) {
                mainHandler.post(() -> callback.onSuccess(result));
            }
        });
    }

    /**
     * Deletes the rows, then calls the callback on the main thread with Boolean.TRUE.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void deleteAppInfos(List<AppInfo> appInfos, DoneCallback callback) {
        final List<AppInfo> list = new ArrayList<>(appInfos);
        executor.execute(() -> {
            for (AppInfo info : list) {
                delete(info);
            }
            EventBus.getDefault().post(new DownWorkEvent.DownBeanHolder(null));
            if (callback != null) {
                mainHandler.post(() -> callback.onDone(Boolean.TRUE));
            }
        });
    }

    public static void deleteAppInfo(AppInfo appInfo) {
        if (appInfo == null) {
            return;
        }
        executor.execute(() -> {
            delete(appInfo);
            EventBus.getDefault().post(new DownWorkEvent.DownBeanHolder(null));
        });
    }

    private static void delete(AppInfo info) {
        try {
            AppInfoDao dao = dao();
            if (info.id != 0) {
                dao.deleteApp(info);
            }
            if (!TextUtils.isEmpty(info.packageName)) {
                for (AppInfo row : dao.getAppsByPackageName(info.packageName)) {
                    dao.deleteApp(row);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
