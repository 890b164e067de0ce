/*
 * View model for the home screen that backs four LiveData values, each created lazily by its
 * getter. loadAppList reads downloadable and upgradeable apps from the database on a background
 * thread. loadNews, checkUpdateVersion and checkGameDownloaded post results from network callbacks
 * or background work, and autoLogin refreshes the stored session when a token exists. loadNews,
 * loadAppList and checkUpdateVersion post into fields that only the getters create, so the
 * matching getter must be called first. checkGameDownloaded instead skips posting when its
 * LiveData is absent.
 */
package com.alviren.loh.ui.activity.model;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.content.Context;
import android.text.TextUtils;

import app.data.remote.GameNewsRepository;
import app.data.remote.UserRepository;
import app.data.remote.VersionRepository;
import app.core.data.remote.callback.ResultCallback;
import app.store.UserSession;
import app.core.data.store.VersionInfoManager;
import app.core.AppConfig;

import com.alviren.data.bean.AppInfo;
import com.alviren.data.bean.LoginInfo;
import com.alviren.data.bean.NewsInfo;
import com.alviren.data.bean.VersionInfo;
import com.alviren.data.database.AppDatabase;
import com.alviren.data.reponse.GameNewsInfo;
import com.alviren.loh.install.UiUtils;
import com.alviren.loh.download.DownloadManager;
import com.alviren.loh.model2.FlagEvent;
import com.alviren.loh.model2.VersionCheckEvent;
import com.lody.virtual.helper.utils.VLog;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class HomeModel extends ViewModel {

    private MutableLiveData<List<AppInfo>> appListLiveData;

    private MutableLiveData<List<NewsInfo>> newsListLiveData;

    private MutableLiveData<Integer> gameDownloadedLiveData;

    private MutableLiveData<VersionInfo> versionInfoLiveData;

    public MutableLiveData<List<AppInfo>> getAppListLiveData() {
        if (appListLiveData == null) {
            appListLiveData = new MutableLiveData<>();
        }
        return appListLiveData;
    }



    public void loadNews() {
        GameNewsRepository.fetchGameNews(new ResultCallback<GameNewsInfo>() {
            @Override
            public void onError(int code, String message) {
                // Errors post null, the same as a success without a news list.
                newsListLiveData.postValue(null);
            }

            @Override
            public void onSuccess(GameNewsInfo newInfo) {
                // Only the list inside the response is posted; the rest is dropped.
                if (newInfo != null && newInfo.NewsList != null) {
                    newsListLiveData.postValue(newInfo.NewsList);
                } else {
                    newsListLiveData.postValue(null);
                }
            }
        });
    }

    public MutableLiveData<List<NewsInfo>> getNewsListLiveData() {
        if (newsListLiveData == null) {
            newsListLiveData = new MutableLiveData<>();
        }
        return newsListLiveData;
    }

    public MutableLiveData<Integer> getGameDownloadedLiveData(Context context) {
        if (gameDownloadedLiveData == null) {
            gameDownloadedLiveData = new MutableLiveData<>();
        }
        return gameDownloadedLiveData;
    }

    public MutableLiveData<VersionInfo> getVersionInfoLiveData() {
        if (versionInfoLiveData == null) {
            versionInfoLiveData = new MutableLiveData<>();
        }
        return versionInfoLiveData;
    }

    public void loadAppList() {
        UiUtils.getDeferredManager().when(() -> {
            // Downloadable apps come first, then upgradeable ones. Null or empty query results add
            // nothing, and an app returned by both queries appears twice.
            List<AppInfo> list = new ArrayList<>();
            List<AppInfo> downloadableApps = AppDatabase.getInstance().getAppInfoDao().getDownloadableApps();
            if (downloadableApps != null && downloadableApps.size() > 0) {
                list.addAll(downloadableApps);
            }
            List<AppInfo> upgradeableApps = AppDatabase.getInstance().getAppInfoDao().getUpgradeableApps();
            if (upgradeableApps != null && upgradeableApps.size() > 0) {
                list.addAll(upgradeableApps);
            }
            return list;
        }).done(result -> {
            // Observers get an empty list, not null, when both queries return nothing.
            appListLiveData.postValue(result);
        });
    }

    public void autoLogin() {
        // Without a stored token nothing is requested.
        if (TextUtils.isEmpty(UserSession.getInstance().getToken())) {
            return;
        }
        UserRepository userRepository = new UserRepository();
        userRepository.refreshUserInfo(new ResultCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo result) {
                // A null result on success leaves the session unchanged and posts no event.
                if (result != null) {
                    UserSession.getInstance().applyLoginInfo(result);
                    // Subscribers are notified only after the session has been updated.
                    EventBus.getDefault().post(new FlagEvent(true));
                }
            }

            @Override
            public void onError(int code, String message) {
                // Any refresh failure clears the session.
                UserSession.getInstance().clearSession();
            }
        });
    }

    public void checkGameDownloaded() {
        UiUtils.getDeferredManager().when(new Runnable() {
            @Override
            public void run() {
                boolean isDownloaded = DownloadManager.INSTANCE.isGameDowned();
                // Posts 0 when the game is not downloaded and 1 when it is; if the getter was
                // never called, the result is dropped.
                if (!isDownloaded) {
                    if (gameDownloadedLiveData == null) {
                        return;
                    }else {
                        gameDownloadedLiveData.postValue(0);
                    }
                } else {
                    if (gameDownloadedLiveData == null) {
                        return;
                    }else {
                        gameDownloadedLiveData.postValue(1);
                    }
                }
            }
        });
    }

    public void checkUpdateVersion() {
        VLog.i("LBS_UPDATE", "checkUpdateVersion");
        VersionRepository.checkVersion(AppConfig.BUILD_NUMBER, new ResultCallback<VersionInfo>() {
            @Override
            public void onSuccess(VersionInfo result) {
                // VersionCheckEvent is posted for every successful response, null or not. Only a
                // non-null result is stored in VersionInfoManager and posted to the LiveData.
                if (result != null) {
                    VLog.i("LBS_UPDATE", "versionInfo:" + result.toString());
                    VersionInfoManager.INSTANCE.setVersionInfo(result);
                    EventBus.getDefault().post(new VersionCheckEvent());
                    versionInfoLiveData.postValue(result);
                }else {
                    EventBus.getDefault().post(new VersionCheckEvent());
                }
            }

            @Override
            public void onError(int code, String message) {
                // Errors are only logged: no event and no LiveData update.
                VLog.i("LBS_UPDATE", "versionInfo error:" + message);
            }
        });
    }

    public void release() {

    }
}
