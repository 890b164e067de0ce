/*
 * Holds the list of installed apps for a screen: loadAppList asks DownloadStore for it and posts
 * the result into the LiveData that getAppList creates.
 */
package com.alviren.loh.model;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;

import app.core.data.remote.callback.ResultCallback;

import com.alviren.data.bean.AppInfo;
import com.alviren.loh.download.DownloadStore;

import java.util.List;

public class AppManagementModel extends AndroidViewModel {
    private MutableLiveData<List<AppInfo>> appList;

    public AppManagementModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<List<AppInfo>> getAppList() {
        if (appList == null) {
            appList = new MutableLiveData<>();
        }
        return appList;
    }

    public void loadAppList() {
        DownloadStore.loadInstalledApps(new ResultCallback<List<AppInfo>>() {
            @Override
            public void onSuccess(List<AppInfo> data) {
                // Uses the field directly, so getAppList must have been called before the result
                // arrives; postValue lets this callback run on any thread.
                AppManagementModel.this.appList.postValue(data);
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    @Override
    protected void onCleared() {
        super.onCleared();
    }
}
