/*
 * Loads the apps that the local database marks as upgradeable on a background thread. It attaches
 * each app's GameInfo from HomePreInfoManager by package name and posts the list to the LiveData
 * that getAppList creates.
 */
package com.alviren.loh.model;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;

import app.store.HomePreInfoManager;

import com.blankj.utilcode.util.LogUtils;
import com.alviren.data.bean.AppInfo;
import com.alviren.data.database.AppDatabase;
import com.alviren.loh.install.UiUtils;

import java.util.List;

public class AppUdapteModel extends AndroidViewModel {
    private MutableLiveData<List<AppInfo>> appList;

    public AppUdapteModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<List<AppInfo>> getAppList() {
        if (appList == null) {
            appList = new MutableLiveData<>();
        }
        return appList;
    }

    public void loadAppList() {
        // The lambda runs off the main thread through the shared deferred manager; done then posts
        // to the field, so getAppList must already have created appList.
        UiUtils.getDeferredManager().when(() -> {
            List<AppInfo> list = AppDatabase.getInstance()
                .getAppInfoDao()
                .getUpgradeableApps();
            for (AppInfo appInfo : list) {
                LogUtils.d("appInfo:" + appInfo.toString());
                // Overwrites gameInfo even when the lookup returns null.
                appInfo.gameInfo = HomePreInfoManager.INSTANCE.getGameInfoForPackageName(appInfo.packageName);
            }
            return list;
        }).done(list1 -> appList.postValue(list1));


    }

    @Override
    protected void onCleared() {
        super.onCleared();
    }
}
