/*
 * Queues downloads described by DownBean and runs them one at a time through FileDownloader,
 * keeping every known bean in downTasks keyed by its url. The public startDownload overloads and
 * the bulk starters (startLOL, startResource, startVPN, startDowningAppInfo) build or look up
 * beans, register them in downTasks, and pass them to the private startDownload. That method
 * queues a bean only when isWifiConnected is true; otherwise it marks the bean paused with state
 * 3. createNextDownLoad polls the queue while isDowning is false, and each task's finish listener
 * clears the flag and calls it again, so the queue drains in order. The shared listener writes
 * state 4 on completion and 3 on pause back to the bean it finds by downloadId.
 */
package com.alviren.loh.download;

import android.support.v4.util.Pair;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import app.config.PathConfig;
import app.store.HomePreInfoManager;
import lib.net.http.NetClient;

import com.blankj.utilcode.util.NetworkUtils;
import com.alviren.data.bean.AppInfo;
import com.alviren.data.bean.GameAccelerator;
import com.alviren.data.bean.GameInfo;
import com.alviren.data.database.AppDatabase;
import com.alviren.loh.util.Md5Util;
import com.alviren.loh.va.helper.AppSignatureProvider;
import com.alviren.loh.install.UiUtils;
import com.alviren.loh.install.VirtualInstallUtil;
import com.alviren.loh.model2.DownWorkEvent;
import com.lody.virtual.client.core.VirtualCore;
import com.lody.virtual.helper.utils.VLog;
import com.lody.virtual.remote.InstalledAppInfo;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 下载管理
 */
public enum DownloadManager2 {
      /**
       * The single enum constant makes downTasks, the queue and the flags shared state for every
       * caller in the process.
       */
      INSTANCE;
    //单个文件的任务
    private final Map<String, Pair<DownBean, FileDownloadListener>> downTasks = new HashMap<>();
    //正在下载
    private boolean isDowning = false;
    //监听
    private FileDownloadListener fileDownloadListener = createListener();
    /**
     * Beans waiting for the single download slot. The private startDownload offers them and only
     * createNextDownLoad polls them, so beans download in the order they arrived.
     */
    private final LinkedBlockingQueue<DownBean> downQueue = new LinkedBlockingQueue<>();
    /**
     * When true, isWifiConnected reports true whatever the network is, and pauseNoWifi returns at
     * once.
     */
    boolean is4GDownload = false;
    /**
     * Every callback logs. Beyond that, pending sets isDowning, blockComplete clears it, and
     * completed and paused write states 4 and 3 to the matching bean.
     */
    private FileDownloadListener createListener() {
        return new FileDownloadListener() {

            @Override
            protected boolean isInvalid() {
                // Returning false keeps FileDownloader delivering callbacks to this listener.
                return false;
            }

            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                // Marks the slot taken, so createNextDownLoad will not start a second task
                // meanwhile.
                isDowning = true;

                System.out.println(String.format("[pending] id[%d] %d/%d", task.getId(), soFarBytes, totalBytes));

            }

            @Override
            protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes,
                                     int totalBytes) {
                super.connected(task, etag, isContinue, soFarBytes, totalBytes);
                System.out.println(String.format("[connected] id[%d] %s %B %d/%d", task.getId(), etag, isContinue, soFarBytes, totalBytes));

            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                System.out.println(String.format("[progress] id[%d] %d/%d", task.getId(), soFarBytes, totalBytes));
            }

            @Override
            protected void retry(BaseDownloadTask task, Throwable e, int retryingTimes, int soFarBytes) {
                super.retry(task, e, retryingTimes, soFarBytes);
                System.out.println(String.format("[retry] id[%d] %s %d %d", task.getId(), e, retryingTimes, soFarBytes));
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                System.out.println(String.format("[completed] id[%d] oldFile[%B]", task.getId(),
                        task.isReusedOldFile()));
                System.out.println(String.format("---------------------------------- %d", task.getTag()));
                // Null when no bean in downTasks has this task id, for example after
                // deleteDownload or removeDownBean dropped its entry; the state write is then
                // skipped.
                DownBean downBean = beanOf(task);
                if (downBean != null) {
                    downBean.state = 4;
                }
            }

            @Override
            protected void blockComplete(BaseDownloadTask task) {
                // Clears the busy flag. The finish listener in createNextDownLoad also clears it and then
                // pulls the next bean.
                isDowning = false;
                System.out.println(String.format("[blockComplete] id[%d]", task.getId()));

            }

            @Override
            protected void warn(BaseDownloadTask task) {
                System.out.println(String.format("[warn] id[%d]", task.getId()));
                System.out.println(String.format("^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^ %d", task.getTag()));
            }


            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                System.out.println(String.format("[paused] id[%d] %d/%d", task.getId(), soFarBytes, totalBytes));
                System.out.println(String.format("############################## %d", task.getTag()));
                // State 3 lets startAll and startDownload(DownBean) start it again.
                DownBean downBean = beanOf(task);
                if (downBean != null) {
                    // Only the bean's state changes here; the bean is not queued again.
                    downBean.state = 3;
                }
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                System.out.println(Html.fromHtml(String.format("[error] id[%d] %s %s", task.getId(), e, FileDownloadUtils.getStack(e.getStackTrace(), false))));
                System.out.println(String.format("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! %d", task.getTag()));
            }


        };
    }

    /**
     * The bean whose task this is, found by the task id that createNextDownLoad recorded.
     */
    private DownBean beanOf(BaseDownloadTask task) {
        // Linear scan over all known beans, matching on the id stored when the task started; the
        // first bean with that id wins.
        for (Pair<DownBean, FileDownloadListener> taskPair : downTasks.values()) {
            if (taskPair.first.downloadId == task.getId()) {
                return taskPair.first;
            }
        }
        return null;
    }

    public void setIs4GDownload(boolean is4GDownload) {
        this.is4GDownload = is4GDownload;
    }

    /**
     * Synchronized so two callers cannot both see isDowning false and start two tasks. Example:
     * with A and B queued, one call starts A and sets the flag; B waits until A's finish listener
     * clears the flag and calls this method again, which polls B.
     */
    private synchronized void createNextDownLoad() {
        if (isDowning) {
            return;
        }
        // poll does not block; on an empty queue it returns null and the else branch releases the
        // slot.
        DownBean downBean = downQueue.poll();
        if (downBean != null) {
            // The url passes through NetClient.rewrite before FileDownloader sees it, and the file
            // goes to downPath, which is the url's md5 under the game or vpn directory.
            BaseDownloadTask task = FileDownloader.getImpl()
                    .create(NetClient.rewrite(downBean.url))
                    .setPath(downBean.downPath)
                    //使用提供的监听器进行状态更改
                    .setListener(fileDownloadListener)

                    .addFinishListener(new BaseDownloadTask.FinishListener() {
                        @Override
                        public void over(BaseDownloadTask task) {
                            // Clearing first is needed, or the recursive call would return at the
                            // isDowning check and the queue would stall.
                            isDowning = false;
                            createNextDownLoad();
                        }
                    });

            // Set before start(), so a call that arrives before the first callback still sees the
            // slot as taken, and a task that ends at once clears it after, not before.
            isDowning = true;
            // start() returns the task id. Storing it on the bean is what lets beanOf, pause and
            // clear find this task later.
            downBean.downloadId = task.start();
        } else {
            isDowning = false;
        }
    }

    /**
     * 统一处理下载任务
     *
     * @param downBean 下载的内容
     * @param listener 监听
     */
    private void startDownload(DownBean downBean, FileDownloadListener listener) {
        // Without wifi or the 4G override the bean is not queued. State 3 lets startAll retry it
        // later, and the event with code 3 tells the UI.
        if (isWifiConnected()) {
            // Offer on this unbounded queue always succeeds, and duplicate beans are not filtered
            // here.
            downQueue.offer(downBean);
            createNextDownLoad();

            //通知界面开始下载
            EventBus.getDefault().post(new DownWorkEvent.QueuedDownBean(downBean));
        } else {
            downBean.state = 3;
            EventBus.getDefault().post(new DownWorkEvent(3, downBean));
        }
    }


    /**
     * 删除下载
     */
    public void deleteDownload(String url) {
        //先走删除逻辑
        Pair<DownBean, FileDownloadListener> pair = downTasks.get(url);
        if (pair != null) {
            // Both results are only logged. The entry leaves downTasks whatever they report.
            boolean deleteDataBase = FileDownloader.getImpl().clear(pair.first.downloadId, pair.first.downPath);
            boolean delate = false;
            // Then removes the downloaded file at downPath, only if it exists; the delete result
            // is kept for the log.
            File fileTemp = new File(pair.first.downPath);
            if (fileTemp.exists()) {
                delate = fileTemp.delete();
            }

            Log.d("DownManager", "delete_single file,deleteDataBase:" + deleteDataBase + ",mSinglePath:" + pair.first.downPath + ",delate:" + delate);
            // Also deletes the file at the path FileDownloadUtils.getTempPath gives for downPath.
            new File(FileDownloadUtils.getTempPath(pair.first.downPath)).delete();

            // An unknown url skips all of this and changes nothing.
            downTasks.remove(url);
        }
    }

    public void destoryDownload() {
    }


    /**
     * gameinfo 转 本地下载数据
     */
    public DownBean getDownBean(GameInfo gameInfo) {
        // Both paths are gameDir plus the md5 of the url, so the same url always maps to the same
        // file. installType becomes 3 when a resource package name is given, and 0 otherwise.
        DownBean downBean = new DownBean();
        downBean.type = 2;
        downBean.installType = TextUtils.isEmpty(gameInfo.GameResPackageFileName) ? 0 : 3;
        downBean.url = gameInfo.GameDownloadUrl;
        downBean.appName = gameInfo.GameName;
        downBean.iconUrl = gameInfo.GameIcon;
        downBean.packageName = gameInfo.GamePackageName;
        downBean.versionName = gameInfo.GamePackageVersion;
        downBean.versionCode = gameInfo.getGameFullUpdateUnderVersion();
        downBean.downPath = PathConfig.gameDir + Md5Util.md5(downBean.url);
        downBean.installApkPath = PathConfig.gameDir + Md5Util.md5(downBean.url);
        downBean.configType = gameInfo.ConfigType;
        downBean.obbPath = gameInfo.GameResPackageFileName;
        return downBean;
    }

    /**
     * Holds only beans whose isInProgress is true, in HashMap iteration order, which is
     * unspecified.
     */
    public List<DownBean> getDownBeanList() {
        List<DownBean> list = new ArrayList<>();
        for (Map.Entry<String, Pair<DownBean, FileDownloadListener>> tasks : downTasks.entrySet()) {
            Pair<DownBean, FileDownloadListener> taskPair = tasks.getValue();
            if (taskPair != null) {
                if (taskPair.first != null && taskPair.first.isInProgress()) {
                    list.add(taskPair.first);
                }
            }
        }
        return list;
    }

    public void init() {
        // Beans already in downTasks keep the listener stored in their pairs; only later pairs and
        // tasks get this new instance.
        fileDownloadListener = createListener();
    }

    /**
     * Returns true only when every bean of type 1, 2 or 5 has state 4; other types are ignored,
     * and an empty map gives true.
     */
    public boolean isGameDowned() {
        for (Map.Entry<String, Pair<DownBean, FileDownloadListener>> tasks : downTasks.entrySet()) {
            DownBean downBean = tasks.getValue().first;
            if (downBean == null) {
                continue;
            }
            if (downBean.type != 1 && downBean.type != 2 && downBean.type != 5) {
                continue;
            }
            if (downBean.state != 4) {
                return false;
            }
        }
        return true;
    }

    /**
     * wifi是否连接
     */
    public boolean isWifiConnected() {
        // Either the user allowed mobile data through setIs4GDownload or wifi is connected.
        return is4GDownload || NetworkUtils.isWifiConnected();
    }

    //----------------------------------------------------------------------

    public void pauseAll() {
        // Pauses by task id each bean not yet complete whose configType is not 3. Beans from
        // startVPN and startLOL carry configType 3, so they keep running.
        for (Pair<DownBean, FileDownloadListener> taskPair : downTasks.values()) {
            if (taskPair != null && taskPair.first.state != 4 && taskPair.first.configType != 3) {
                FileDownloader.getImpl().pause(taskPair.first.downloadId);
            }
        }
    }

    public void pauseNoWifi() {
        if (is4GDownload) {
            return;
        }
        // Pauses by listener, not by id, which in FileDownloader pauses every task bound to that
        // listener; the pairs store fileDownloadListener as it was when they were created.
        for (Pair<DownBean, FileDownloadListener> taskPair : downTasks.values()) {
            if (taskPair != null && taskPair.first.state != 4) {
                FileDownloader.getImpl().pause(taskPair.second);
            }
        }
    }

    public void removeDownBean(String url) {
        // Drops only the map entry, leaving the running task and files alone; a later
        // startDownload with this url treats it as new.
        downTasks.remove(url);
    }

    //-----------------------------------------------------------------------

    public void startAll() {
        // Restarts only beans in state 3, and each passes the wifi check again in the private
        // startDownload.
        for (Pair<DownBean, FileDownloadListener> taskPair : downTasks.values()) {
            if (taskPair != null && taskPair.first.state == 3) {
                startDownload(taskPair.first, taskPair.second);
            }
        }
    }

    public void startDowningAppInfo() {
        VLog.i("TAG", "startDowningAppInfo: ");
        // The database read and the per-package game lookup run in the when block, and done
        // receives that list.
        UiUtils.getDeferredManager().when(() -> {
            List<AppInfo> list = AppDatabase.getInstance().getAppInfoDao().getAll();
            for (AppInfo appInfo : list) {
                GameInfo gameInfo = HomePreInfoManager.INSTANCE.getGameInfoForPackageName(appInfo.packageName);
                if (gameInfo != null)
                    appInfo.gameInfo = gameInfo;
            }
            return list;
        }).done(list -> {
            for (AppInfo appInfo : list) {
                GameInfo gameInfo = appInfo.gameInfo;
                if (gameInfo == null) {
                    // Without a matching GameInfo from HomePreInfoManager, one built from the
                    // stored AppInfo is used.
                    gameInfo = appInfo.transformGameInfo();
                }
                // Urls already in downTasks start again only if their bean is paused (state 3).
                startDownload(gameInfo);
            }
        });

    }

    /**
     * gameInfo 转 downBean 下载
     */
    public void startDownload(GameInfo gameInfo) {
        DownBean downBean = getDownBean(gameInfo);
        startDownload(downBean);

    }


    /**
     * 单个DownBean下载
     */
    public void startDownload(DownBean downBean) {
        //获取最基础的东西
        Pair<DownBean, FileDownloadListener> pair = downTasks.get(downBean.url);
        FileDownloadListener listener;
        //等于空，需要对downTasks 赋值
        if (pair == null) {
            // The pair is stored before the checks, so beans finished by the early returns below
            // are still tracked with state 4 and counted by isGameDowned.
            pair = new Pair<>(downBean, fileDownloadListener);
            downTasks.put(downBean.url, pair);

            //检测状态
            switch (downBean.installType) {
                // If the package is installed in the virtual environment and the bean has no
                // version name, or its version name equals the installed one, the bean is marked
                // done without downloading. Example: bean "1.2" against installed "1.1" falls
                // through to the download.
                case 0:
                    //判断是否 VA安装
                    if (VirtualInstallUtil.isInstalled(downBean.packageName)) {
                        //版本为空
                        if (TextUtils.isEmpty(downBean.versionName)) {
                            downBean.appData = AppSignatureProvider.getInstance().getAppData(downBean.packageName);
                            //状态成功
                            downBean.state = 4;
                            return;
                            // 判断版本号，一致，走下面的逻辑
                        } else {
                            //版本一致，
                            InstalledAppInfo info = VirtualCore.get().getInstalledAppInfo(downBean.packageName, 0);
                            if (downBean.versionName.equals(info.versionName)) {
                                downBean.appData = AppSignatureProvider.getInstance().getAppData(downBean.packageName);
                                //安装状态下载成功
                                downBean.state = 4;
                                return;
                            }
                            //版本不一致，走下面的逻辑
                        }
                    }
                    break;
                // installType 1 and any unknown type leave the bean registered but never queued.
                case 1:
                    return;
                case 2:
                    Log.d("LBS_DOWNLOAD", "start ==> 资源下载 = " + downBean.downPath + "  " + Thread.currentThread().getName());
                    break;
                // installType 3 is what getDownBean and startLOL set when a resource package file
                // name is present.
                case 3:
                    //zipType,需要解压
                    Log.d("LBS_DOWNLOAD", "start ==> zip下载 = " + downBean.downPath + "  " + Thread.currentThread().getName());
                    break;
                default:
                    return;
            }
            listener = fileDownloadListener;

        } else {
            //pair!=null
            //只有状态为3的任务才重新下载，其余不作处理
            if (pair.first.state != 3) {
                return;
            } else {
                downBean = pair.first;
                listener = pair.second;
            }
        }
        //执行下载
        startDownload(downBean, listener);

    }

    /**
     * 批量下载
     */
    public void startDownload(List<DownBean> downBeanList) {
        for (DownBean downBean : downBeanList) {
            startDownload(downBean);
        }

    }

    /**
     * 添加LOL
     */
    public void startLOL(List<GameInfo> gameInfos) {
        // Keeps only entries with ConfigType 3 and builds each bean the same way getDownBean does.
        List<DownBean> downBeans = new ArrayList<>();
        for (GameInfo info : gameInfos) {
            if (info.ConfigType != 3) {
                continue;
            }
            DownBean downBean = new DownBean();
            downBean.type = 2;
            downBean.installType = TextUtils.isEmpty(info.GameResPackageFileName) ? 0 : 3;
            downBean.url = info.GameDownloadUrl;
            downBean.appName = info.GameName;
            downBean.iconUrl = info.GameIcon;
            downBean.packageName = info.GamePackageName;
            downBean.versionName = info.GamePackageVersion;
            downBean.versionCode = info.getGameFullUpdateUnderVersion();
            downBean.downPath = PathConfig.gameDir + Md5Util.md5(downBean.url);
            downBean.installApkPath = PathConfig.gameDir + Md5Util.md5(downBean.url);
            downBean.obbPath = info.GameResPackageFileName;
            downBean.configType = info.ConfigType;
            downBeans.add(downBean);
        }
        if (downBeans.size() > 0)
            startDownload(downBeans);

        // Runs even when no entry matched, so the stored app list is always queued as well.
        startDowningAppInfo();

    }

    /**
     * 资源下载
     */
    public void startResource(List<DownBean> downBeanList) {
        // Unlike startDownload(DownBean) there is no installType switch, and urls already known
        // are skipped whatever their state.
        for (DownBean downBean : downBeanList) {
            Pair<DownBean, FileDownloadListener> pair = downTasks.get(downBean.url);
            if (pair == null) {
                pair = new Pair<>(downBean, fileDownloadListener);
                downTasks.put(downBean.url, pair);

                //不存在的，进行下载任务
                //判断是否 VA安装
                if (!VirtualInstallUtil.isInstalled(downBean.packageName)) {
                    // Not installed in the virtual environment: queued directly, still subject to
                    // the wifi check.
                    startDownload(downBean, fileDownloadListener);
                } else {
                    downBean.appData = AppSignatureProvider.getInstance().getAppData(downBean.packageName);
                    //状态成功
                    downBean.state = 4;
                }
            }
        }
    }

    /**
     * 加速器下载
     *
     * @param infoList 加速器数据
     */
    public void startVPN(List<GameAccelerator.GameAcceleratorInfo> infoList) {
        // Accelerator beans get type 1 and installType 0, an .apk path under vpnDir, and
        // configType 3, which pauseAll skips.
        List<DownBean> downBeans = new ArrayList<>();
        for (GameAccelerator.GameAcceleratorInfo info : infoList) {
            DownBean downBean = new DownBean();
            downBean.type = 1;
            downBean.installType = 0;
            downBean.iconUrl = info.GameAcceleratorIconUrl;
            downBean.url = info.GameAcceleratorDownUrl;
            downBean.appName = info.GameAcceleratorLongTitle;
            downBean.packageName = info.GameAcceleratorPackageName;
            downBean.versionName = info.GameAcceleratorPackageVersion;
            downBean.downPath = PathConfig.vpnDir + Md5Util.md5(downBean.url) + ".apk";
            downBean.configType = 3;
            downBeans.add(downBean);
        }
        if (downBeans.size() > 0)
            startDownload(downBeans);

    }

    /**
     * Pauses by task id; the bean's state becomes 3 only when the paused callback arrives. An
     * unknown url does nothing.
     */
    public void stopDownload(String url) {
        Pair<DownBean, FileDownloadListener> pair = downTasks.get(url);
        if (pair != null) {
            FileDownloader.getImpl().pause(pair.first.downloadId);
        }
    }
}
