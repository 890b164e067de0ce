/*
 * Loads the apps that the local database reports as downloadable and fills in their GameInfo from
 * HomePreInfoManager where one exists. It then posts them to the downloading list. Both lists are
 * created lazily by their getters, and loadDownloads writes to the downloadingList field directly,
 * so getDownloadingList must be called first.
 */
package com.alviren.loh.model;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;

import app.store.HomePreInfoManager;

import com.alviren.data.bean.AppInfo;
import com.alviren.data.bean.GameInfo;
import com.alviren.data.database.AppDatabase;
import com.alviren.loh.install.UiUtils;

import java.util.List;

public class DownManagementModel extends AndroidViewModel {
    private MutableLiveData<List<AppInfo>> downloadingList;
    private MutableLiveData<List<AppInfo>> downloadedList;

    public DownManagementModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<List<AppInfo>> getDownloadingList() {
        if (downloadingList == null) {
            downloadingList = new MutableLiveData<>();
        }
        return downloadingList;
    }

    public MutableLiveData<List<AppInfo>> getDownloadedList() {
        if (downloadedList == null) {
            downloadedList = new MutableLiveData<>();
        }
        return downloadedList;
    }

    public void loadDownloads() {
        UiUtils.getDeferredManager().when(() -> {
            List<AppInfo> list = AppDatabase.getInstance()
                .getAppInfoDao()
                .getDownloadableApps();
            for (AppInfo appInfo : list) {
                GameInfo info = HomePreInfoManager.INSTANCE.getGameInfoForPackageName(appInfo.packageName);
                // Only a found GameInfo replaces the row's value, so a package unknown to
                // HomePreInfoManager keeps whatever gameInfo it already had.
                if (info!=null)appInfo.gameInfo =info;

            }
            return list;
        }).done(list -> downloadingList.postValue(list));
    }

    @Override
    protected void onCleared() {
        super.onCleared();
    }
}
