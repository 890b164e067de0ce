/*
 * Turns game, accelerator and resource descriptions into DownBean records and downloads them one
 * at a time through FileDownloader. downTasks maps each URL to its bean/listener pair, so repeat
 * requests for that URL are filtered. downQueue holds pairs in arrival order, and its head is the
 * task being downloaded. startDownload(DownBean) registers a bean, and startDownload(Pair)
 * enqueues it and launches createNextDownLoad when idle. The finish listener pops the head,
 * retries it on error, and chains to the next pair. isDowning, currentPair and reconectCount are
 * shared between these calls and that finish callback.
 */
package com.alviren.loh.download;

import android.os.Handler;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.Log;

import app.cache.FileSizeUtils;
import app.config.PathConfig;
import app.store.HomePreInfoManager;
import lib.net.http.NetClient;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.LogUtils;
import com.alviren.data.bean.AppInfo;
import com.alviren.data.bean.GameAccelerator;
import com.alviren.data.bean.GameInfo;
import com.alviren.data.database.AppDatabase;
import com.alviren.loh.va.helper.AppSignatureProvider;
import com.alviren.loh.install.UiUtils;
import com.alviren.loh.install.VirtualInstallUtil;
import com.alviren.loh.model2.DownWorkEvent;
import com.alviren.loh.util.Md5Util;
import com.lody.virtual.client.core.VirtualCore;
import com.lody.virtual.remote.InstalledAppInfo;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

public enum DownloadManager {

    INSTANCE;

    private static final String TAG = "DownManager";

    /**
     * Keyed by URL. Entries survive a finished download, so later requests for the same URL only
     * requeue it when its state is 3 or 9. Only removeDownBean, deleteDownload and the
     * matching-version path in startDownload remove entries.
     */
    private final Map<String, Pair<DownBean, ResDownloadListener>> downTasks = new HashMap<>();
    /**
     * The head is only peeked when started and is polled in the finish listener, so it stays
     * queued while it downloads.
     */
    private final LinkedBlockingQueue<Pair<DownBean, ResDownloadListener>> downQueue = new LinkedBlockingQueue<>();

    /**
     * When true, isWifiConnected reports true and pauseNoWifi does nothing.
     */
    boolean is4GDownload = false;
    /**
     * Set when a task starts and cleared in its finish callback; startDownload(Pair) launches work
     * only while this is false.
     */
    private boolean isDowning = false;
    /**
     * Consecutive error retries of the current head; reset to 0 after a non-error finish or after
     * giving up.
     */
    private int reconectCount = 0;
    /**
     * Last pair launched. It is never cleared, so after its finish it still points at that
     * finished pair.
     */
    private Pair<DownBean, ResDownloadListener> currentPair;

    public void init() {
    }

    /**
     * An empty queue leaves isDowning false, which ends the chain until startDownload(Pair) is
     * called again.
     */
    private synchronized void createNextDownLoad() {
        Pair<DownBean, ResDownloadListener> head = downQueue.peek();
        if (head != null) {
            com.lody.virtual.helper.utils.VLog.i(TAG, "createNextDownLoad: 2:" + head.first);
            // The URL passes through NetClient.rewrite, the file goes to installApkPath, and
            // progress callbacks go to the pair's own ResDownloadListener.
            FileDownloader.getImpl().create(NetClient.rewrite(head.first.url)).setPath(head.first.installApkPath).setListener(head.second).addFinishListener(new BaseDownloadTask.FinishListener() {
                @Override
                public void over(BaseDownloadTask task) {


                    LogUtils.d("createNextDownLoad over-->" + task.getStatus() + "  " + Thread.currentThread().getName());
                    // Cleared before any retry, so startDownload(head) sees the manager as idle
                    // and calls createNextDownLoad. That call peeks the same head, which is still
                    // queued.
                    isDowning = false;
                    if (task.getStatus() == FileDownloadStatus.error) {
                        LogUtils.d("createNextDownLoad reconectCount over--> " + reconectCount);
                        try {
                            // This two-second wait runs on whatever thread delivers the finish
                            // callback.
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // reconectCount is checked before it is incremented, so values 0 through
                        // 10 each allow a retry. That gives 11 retries, and the twelfth
                        // consecutive error drops the head.
                        if (reconectCount <= 10) {
                            LogUtils.d("createNextDownLoad over--> 重试");
                            startDownload(head);
                            reconectCount++;
                            return;
                        } else {
                            com.lody.virtual.helper.utils.VLog.i(TAG, "createNextDownLoad: 5: down over poll --" + downQueue.size());
                            reconectCount = 0;
                            // Dropping the head with state 9 saved lets a later
                            // startDownload(DownBean) for the same URL requeue it, because state 9
                            // passes the check there.
                            downQueue.poll();
                            head.first.state = 9;
                            DownloadStore.saveDownloadState(head.first);
                        }
                    } else {
                        // Any finish status other than error removes the head from the queue.
                        downQueue.poll();
                        com.lody.virtual.helper.utils.VLog.i(TAG, "createNextDownLoad: 4: down over poll --" + downQueue.size());
                        reconectCount = 0;
                    }

                    // Recursion moves on to whichever pair is now at the head.
                    createNextDownLoad();


                }


            }).start();
            currentPair = head;
            isDowning = true;


            // Both notifications fire on every launch, including retries of the same head.
            org.greenrobot.eventbus.EventBus.getDefault().post(new DownWorkEvent.QueuedDownBean(head.first));
            FileDownListenerDispatcher.dispatchWarn(head.first);
        }
    }

    /**
     * Retries pass the same pair object stored in downTasks, so the contains check keeps a pair
     * from being queued twice.
     */
    private synchronized void startDownload(Pair<DownBean, ResDownloadListener> value) {
        com.lody.virtual.helper.utils.VLog.i(TAG, "startDownload: 2");
        if (!downQueue.contains(value)) {
            com.lody.virtual.helper.utils.VLog.i(TAG, "startDownload:  3 add new");
            downQueue.offer(value);
        }

        if (!isDowning) {//没有下载的资源
            //没有下载的，就下载

            createNextDownLoad();
        } else {
            // A pair waiting behind the active download gets state 6, saved asynchronously.
            // deleteDownQueue only removes pairs in that state.
            if (value.first != null) {
                value.first.state = 6;
                DownloadStore.saveAsyncState(value.first);

            }
        }
    }

    /**
     * Unlike startDownload(DownBean), this skips the low-memory, empty-URL, install-type and
     * version checks. An already-installed package gets appData and state 4 without downloading,
     * and its pair stays registered.
     */
    public void startResource(List<DownBean> downBeanList) {
        for (DownBean downBean : downBeanList) {
            Pair<DownBean, ResDownloadListener> pair = downTasks.get(downBean.url);
            if (pair == null) {
                ResDownloadListener downloadListener = new ResDownloadListener();
                downloadListener.setDownBean(downBean);
                pair = new Pair<>(downBean, downloadListener);


                downTasks.put(downBean.url, pair);
                if (!VirtualInstallUtil.isInstalled(downBean.packageName)) {
                    startDownload(pair);

                } else {
                    downBean.appData = AppSignatureProvider.getInstance().getAppData(downBean.packageName);
                    downBean.state = 4;
                }
            }
        }
    }

    /**
     * Only ConfigType 3 entries become beans. installType is 3 when a resource package file name
     * is present and 0 otherwise. startDowningAppInfo runs even when no entry matched.
     */
    public void startLOL(List<GameInfo> list) {
        List<DownBean> downBeanList = new ArrayList<>();
        for (GameInfo info : list) {
            if (info.ConfigType == 3) {

                DownBean downBean = new DownBean();
                downBean.type = 2;
                if (TextUtils.isEmpty(info.GameResPackageFileName)) {
                    downBean.installType = 0;
                } else {
                    downBean.installType = 3;

                }
                downBean.url = info.GameDownloadUrl;
                downBean.appName = info.GameName;
                downBean.iconUrl = info.GameIcon;
                downBean.packageName = info.GamePackageName;
                downBean.versionName = info.GamePackageVersion;
                downBean.versionCode = info.getGameFullUpdateUnderVersion();
                // Both paths are gameDir plus the URL's MD5 with no suffix, so one URL always maps
                // to one file. This differs from getDownBean, which appends the URL's extension.
                downBean.downPath = PathConfig.gameDir + Md5Util.md5(downBean.url);
                downBean.installApkPath = PathConfig.gameDir + Md5Util.md5(downBean.url);
                downBean.obbPath = info.GameResPackageFileName;
                downBean.configType = info.ConfigType;
                downBeanList.add(downBean);
            }
        }
        if (downBeanList.size() > 0) {
            startDownload(downBeanList);
        }
        startDowningAppInfo();

    }

    /**
     * Each accelerator becomes type 1, installType 0 and configType 3, saved as an .apk under
     * vpnDir. configType 3 keeps them out of pauseAll.
     */
    public void startVPN(List<GameAccelerator.GameAcceleratorInfo> list) {
        List<DownBean> downBeanList = new ArrayList<>();
        for (GameAccelerator.GameAcceleratorInfo info : list) {
            DownBean downBean = new DownBean();
            downBean.type = 1;
            downBean.installType = 0;
            downBean.iconUrl = info.GameAcceleratorIconUrl;
            downBean.url = info.GameAcceleratorDownUrl;
            downBean.appName = info.GameAcceleratorLongTitle;
            downBean.packageName = info.GameAcceleratorPackageName;
            downBean.versionName = info.GameAcceleratorPackageVersion;
            downBean.installApkPath = PathConfig.vpnDir + Md5Util.md5(downBean.url) + ".apk";
            downBean.configType = 3;
            downBeanList.add(downBean);
        }
        if (downBeanList.size() > 0) {
            startDownload(downBeanList);
        }
    }


    /**
     * Reads every stored AppInfo off the calling thread through the deferred manager and attaches
     * a GameInfo looked up by package name. The then-callback starts a download per row, falling
     * back to transformGameInfo when no lookup matched.
     */
    public void startDowningAppInfo() {
        com.lody.virtual.helper.utils.VLog.i("TAG", "startDowningAppInfo: ");
        UiUtils.getDeferredManager().when(() -> {
            List<AppInfo> appInfos = AppDatabase.getInstance().getAppInfoDao().getAll();
            for (AppInfo ai : appInfos) {
                GameInfo gameInfo = HomePreInfoManager.INSTANCE.getGameInfoForPackageName(ai.packageName);
                if (gameInfo != null) {
                    ai.gameInfo = gameInfo;
                }
            }
            return appInfos;
        }).then(it -> {
            for (AppInfo ai : it) {
                GameInfo gameInfo = ai.gameInfo;
                if (gameInfo == null) {
                    gameInfo = ai.transformGameInfo();
                }
                startDownload(gameInfo);
            }
        });
    }

    /**
     * Only pairs in state 6 leave the queue. They remain in downTasks, so startDownload(DownBean)
     * will not requeue them, since only states 3 and 9 pass its check.
     */
    public void deleteDownQueue(List<AppInfo> downBeanList) {
        for (AppInfo info : downBeanList) {
            Pair<DownBean, ResDownloadListener> pair = downTasks.get(info.url);
            if (pair != null) {
                if (pair.first.state == 6) {
                    downQueue.remove(pair);
                }
            }
        }
    }

    public void startDownload(List<DownBean> downBeanList) {
        for (DownBean downBean : downBeanList) {
            startDownload(downBean);
        }
    }

    public void startDownload(GameInfo info) {
        DownBean downBean = getDownBean(info);
        startDownload(downBean);
    }

    /**
     * Builds a bean without registering it. InstallType 1 maps to installType 1; otherwise it is 3
     * with a resource file name and 0 without. For a URL ending in "/g.apk", both paths are
     * gameDir plus md5(url) plus ".apk".
     */
    public DownBean getDownBean(GameInfo info) {
        DownBean downBean = new DownBean();
        downBean.type = 2;
        if (info.InstallType == 1) {
            downBean.installType = 1;
        } else {
            if (TextUtils.isEmpty(info.GameResPackageFileName)) {
                downBean.installType = 0;
            } else {
                downBean.installType = 3;
            }
        }
        downBean.url = info.GameDownloadUrl;
        downBean.appName = info.GameName;
        downBean.iconUrl = info.GameIcon;
        downBean.packageName = info.GamePackageName;
        downBean.versionName = info.GamePackageVersion;
        downBean.versionCode = info.getGameFullUpdateUnderVersion();
        String suffix = fileSuffix(downBean.url);
        downBean.downPath = PathConfig.gameDir + Md5Util.md5(downBean.url) + suffix;
        downBean.installApkPath = PathConfig.gameDir + Md5Util.md5(downBean.url) + suffix;
        downBean.configType = info.ConfigType;
        downBean.obbPath = info.GameResPackageFileName;
        return downBean;
    }

    public void startDownload(DownBean downBean) {
        // Requests arriving while memory is low are dropped silently and are not registered.
        if (FileSizeUtils.isLowMemory()) {
            return;
        }
        Pair<DownBean, ResDownloadListener> pair;
        if (downBean != null) {
            if (!TextUtils.isEmpty(downBean.url)) {
                pair = downTasks.get(downBean.url);
                if (pair == null) {
                    ResDownloadListener downloadListener = new ResDownloadListener();
                    downloadListener.setDownBean(downBean);
                    pair = new Pair<>(downBean, downloadListener);
                    downTasks.put(downBean.url, pair);
                    // installType 0 checks the installed copy. An installed package without
                    // versionName becomes state 4 and stays registered. A matching versionCode
                    // also becomes state 4 but is unregistered, so the next call checks again. Any
                    // other case downloads.
                    if (downBean.installType == 0) {
                        if (!VirtualInstallUtil.isInstalled(downBean.packageName)) {
                            LogUtils.d("未安装" + downBean.packageName);
                        } else {
                            LogUtils.d("已安装" + downBean.packageName + " 判断版本是否一致  versionName:" + downBean.versionName);

                            if (TextUtils.isEmpty(downBean.versionName)) {

                                downBean.appData = AppSignatureProvider.getInstance().getAppData(downBean.packageName);
                                downBean.state = 4;
                                return;
                            }
                            // Assumes the install check above found the package;
                            // installedAppInfo.versionCode is read without a null check.
                            InstalledAppInfo installedAppInfo = VirtualCore.get().getInstalledAppInfo(downBean.packageName, 0);
                            LogUtils.d("版本比较 "+"packageName:" + downBean.appName  ,"downBean versionCode:" + downBean.versionCode ," installedAppInfo mVersionCode:" + installedAppInfo.versionCode);
                            if (downBean.versionCode == installedAppInfo.versionCode) {
                                downBean.appData = AppSignatureProvider.getInstance().getAppData(downBean.packageName);
                                downBean.state = 4;
                                downTasks.remove(pair.first.url);
                                return;
                            }

                        }
                    } else if (downBean.installType == 1) {
                        // 直接下载，不判断安装状态
                    } else if (downBean.installType == 2) {
                        Log.d("LBS_DOWNLOAD", "start ==> 资源下载 = " + downBean.installApkPath + "  " + Thread.currentThread().getName());
                    } else if (downBean.installType == 3) {
                        Log.d("LBS_DOWNLOAD", "start ==> zip下载 = " + downBean.installApkPath + "  " + Thread.currentThread().getName());
                    } else {
                        // An installType outside 0 to 3 leaves the pair registered but never
                        // queued.
                        return;
                    }
                    startDownload(pair);
                } else {
                    // A known URL is requeued only in state 3 or 9. The stored bean is used and
                    // the new argument's fields are ignored.
                    if (pair.first.state == 3 || pair.first.state == 9) {


                        startDownload(pair);
                    }
                }
            }
        }


    }

    /**
     * Unknown URLs are ignored; the pause targets the task bound to the pair's listener.
     */
    public void stopDownload(String url) {
        Pair<DownBean, ResDownloadListener> listenerPair = downTasks.get(url);
        if (listenerPair != null) {
            FileDownloader.getImpl().pause(listenerPair.second);
        }
    }

    public void deleteDownload(String url) {
        Pair<DownBean, ResDownloadListener> listenerPair = downTasks.get(url);
        final DownBean downBean;
        if (listenerPair != null) {
            downBean = listenerPair.first;
            // Clears FileDownloader's record by downloadId and path, then deletes the final file
            // and FileDownloader's temp file for that path.
            boolean deleteDataBase = FileDownloader.getImpl().clear(downBean.downloadId, downBean.installApkPath);
            boolean delate = false;
            File destFile = new File(downBean.installApkPath);
            if (destFile.exists()) {
                delate = destFile.delete();

            }
            Log.d(TAG, "delete_single file,deleteDataBase:" + deleteDataBase + ",mSinglePath:" + listenerPair.first.installApkPath + ",delate:" + delate);
            File tempFile = new File(FileDownloadUtils.getTempPath(downBean.installApkPath));
            tempFile.delete();
            downTasks.remove(url);
            // new Handler() binds to the calling thread's Looper, so this needs a Looper thread.
            // The begin event reaches listeners 1300 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    FileDownListenerDispatcher.dispatchBegin(downBean);
                }
            }, 1300);
        }
    }

    public void destoryDownload() {
    }

    public void pauseAll() {
        for (Pair<DownBean, ResDownloadListener> mTask : downTasks.values()) {
            if (mTask != null) {
                // Pairs in state 4 and configType 3 pairs, which startVPN and startLOL create, are
                // left running.
                if (mTask.first.state != 4 && mTask.first.configType != 3) {
                    FileDownloader.getImpl().pause(mTask.second);
                }
            }
        }

    }

    public void startAll() {
        if (currentPair != null) {
            // Only the last launched pair is restarted directly, and only from state 3 or 9. Other
            // state-3 pairs get a DownWorkEvent instead.
            if (currentPair.first.state == 3 || currentPair.first.state == 9) {
                startDownload(currentPair);
            }
        }
        for (Pair<DownBean, ResDownloadListener> requestPair : downTasks.values()) {
            if (requestPair != null && requestPair.first != null && requestPair.first.state == 3) {
                org.greenrobot.eventbus.EventBus.getDefault().post(new DownWorkEvent(requestPair.first));
            }
        }
    }

    public void pauseNoWifi() {
        if (!is4GDownload) {
            // Pauses only the last launched pair, and only when mobile-data downloads are
            // disallowed.
            if (currentPair != null && currentPair.first.state != 4) {
                FileDownloader.getImpl().pause(currentPair.second);
            }

        }

    }

    public void setIs4GDownload(boolean is4GDownload) {
        this.is4GDownload = is4GDownload;
        // Stores the flag, then asynchronously re-saves every registered bean already in state 3.
        for (Pair<DownBean, ResDownloadListener> requestPair : downTasks.values()) {
            if (requestPair != null && requestPair.first != null && requestPair.first.state == 3) {
                requestPair.first.state = 3;
                DownloadStore.saveAsyncState(requestPair.first);

            }
        }
    }

    public void removeDownBean(String url) {
        downTasks.remove(url);
    }


    //是否WiFi连接
    public boolean isWifiConnected() {
        // Reports true while mobile-data downloads are allowed, even without WiFi.
        return is4GDownload || NetworkUtils.isWifiConnected();
    }

    public boolean isGameDowned() {
        for (Map.Entry<String, Pair<DownBean, ResDownloadListener>> map : downTasks.entrySet()) {
            Pair<DownBean, ResDownloadListener> pair = map.getValue();
            if (pair == null) {
                continue;
            }
            DownBean downBean = pair.first;
            if (downBean == null) {
                continue;
            }
            // Any registered bean of type 1, 2 or 5 not in state 4 makes this false; an empty map
            // gives true.
            if ((downBean.type == 1 || downBean.type == 2 || downBean.type == 5) && downBean.state != 4) {
                return false;
            }
        }
        return true;
    }

    public List<DownBean> getDownBeanList() {
        List<DownBean> list = new ArrayList<>();
        Set<Map.Entry<String, Pair<DownBean, ResDownloadListener>>> downTaskSet = downTasks.entrySet();

        for (Map.Entry<String, Pair<DownBean, ResDownloadListener>> downTask :
                downTaskSet) {
            Pair<DownBean, ResDownloadListener> downPair = downTask.getValue();
            // Returns a new list holding only beans whose isInProgress is true.
            if (downPair != null && downPair.first != null && downPair.first.isInProgress()) {
                list.add(downPair.first);
            }
        }
        return list;
    }

    public String fileSuffix(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (url.lastIndexOf(".") == -1) {
            return "";
        }
        return url.substring(url.lastIndexOf("."));

    }
}
