/*
 * Fetches the home pre-info from a remote repository and then, inside one deferred task, starts
 * the virtual engine, stores the info in shared managers, starts downloads and caches the domain
 * white list. After that task finishes, the info is published through the LiveData.
 * getHomeInfoLiveData must have been called before the task finishes, because the then() step sets
 * a value only on an existing LiveData. onError only logs, so observers get nothing when the
 * request fails.
 */
package com.alviren.loh.ui.activity.model;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.cache.CacheUtils;
import app.channel.ChannelUtil;
import app.config.PathConfig;
import app.data.remote.HomePreRepository;
import app.core.data.remote.callback.ResultCallback;
import app.store.HomePreInfoManager;

import com.blankj.utilcode.util.GsonUtils;
import com.alviren.data.reponse.HomePreInfo;
import com.alviren.data.request.HomePreRequest;
import com.alviren.loh.App;
import com.alviren.loh.home.GameHomeManager;
import com.alviren.loh.install.UiUtils;
import com.alviren.loh.install.VirtualInstallUtil;
import com.lody.virtual.client.core.VirtualCore;
import com.lody.virtual.helper.utils.VLog;

import java.util.List;

public class SplashModel extends ViewModel {
    /**
     * Created lazily by getHomeInfoLiveData and stays null until then; a request that finishes
     * while it is null drops its result.
     */
    private MutableLiveData<HomePreInfo> homeInfoLiveData;

    /**
     * startup is called only when isStartup reports false. This runs on the async worker in
     * requestHomePreInfo, and its duration is what gets logged as the wait time.
     */
    private void initVirtualEngine() {
        if (!VirtualCore.get().isStartup()) {
            //初始化虚拟引擎
            VirtualCore.get().startup();
        }
    }

    /**
     * Serializes the list to JSON inside a separate deferred task and caches it under the
     * white-list directory with the name suffix "uwl"; an empty JSON string skips the write.
     */
    private void saveDomainWhiteList(List<String> domainWhiteList) {
        UiUtils.getDeferredManager().when(() -> {
            String u = GsonUtils.toJson(domainWhiteList);
            if (!TextUtils.isEmpty(u)) {
                CacheUtils.put(PathConfig.whiteListDir + "uwl", u, false);
            }
        });
    }

    /**
     * Returns the same instance on every call and creates it on first use; the Context argument is
     * not read.
     */
    public MutableLiveData<HomePreInfo> getHomeInfoLiveData(Context context) {
        if (homeInfoLiveData == null) {
            homeInfoLiveData = new MutableLiveData<>();
        }
        return homeInfoLiveData;
    }

    public void requestHomePreInfo() {
        HomePreRequest request = new HomePreRequest();
        request.ChannelName = ChannelUtil.getChannelName(App.getInstance(), "Umeng");
        request.PackageName = "com.ixridex.hw";
        // Only onSuccess drives the rest of the startup flow.
        HomePreRepository.fetchHomePre(request, new ResultCallback<HomePreInfo>() {
            @Override
            public void onError(int errorCode, String error) {
                Log.d("LBS_UYSDF", "error");
            }

            @Override
            public void onSuccess(HomePreInfo homePreInfo) {
                Log.d("LBS_UYSDF", "success");
                // The then() step runs only after this task completes, so the LiveData is set
                // after the managers already hold the new info.
                UiUtils.getDeferredManager().when(() -> {
                    //等待虚拟引擎启动
                    long start = System.currentTimeMillis();
                    initVirtualEngine();
                    long time = System.currentTimeMillis() - start;
                    // The second timer covers the manager updates, the download starts and the
                    // white-list scheduling, which run after engine startup.
                    long secondWaitStart = System.currentTimeMillis();
                    VLog.i("VAINIT_DELAYTIME", "等待VA初始化所用时间：" + time);
                    // A null result skips every update, but the then() step still posts it, so
                    // observers receive null.
                    if (homePreInfo != null) {
                        HomePreInfoManager.INSTANCE.setHomePreInfo(homePreInfo);
                        GameHomeManager.INSTANCE.updateHomeInfoState(homePreInfo);
                        VLog.i("LBS_UYSDF", "onChanged 2");
                        GameHomeManager.INSTANCE.startGameDown(homePreInfo);
                        GameHomeManager.INSTANCE.startVPNDown(homePreInfo);
                        // This queues its own deferred task, so the white-list write can finish
                        // after the second wait time has been logged.
                        saveDomainWhiteList(homePreInfo.DomainWhiteList);
                        VirtualInstallUtil.installBrowserIfMissing();
                    }
                    VLog.i("VAINIT_DELAYTIME", "二次等待VA时间：" + (System.currentTimeMillis() - secondWaitStart));
                }).then((data) -> {
                    if (homeInfoLiveData != null) {
                        // LiveData.setValue is main-thread only, so this line depends on then()
                        // delivering its callback on the main thread.
                        homeInfoLiveData.setValue(homePreInfo);
                    }
                });
            }
        });
    }

}
