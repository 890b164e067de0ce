/*
 * Backs a game detail screen with three LiveData values: the locally stored AppInfo, a GameInfo,
 * and a running elapsed-time text. loadAppInfo and loadGameInfo query on ThreadUtils' cached pool
 * and post their results. loadGameInfo prefers HomePreInfoManager and falls back to converting the
 * stored AppInfo. startTimer and stopTimer share the timer, task and seconds fields, and onCleared
 * stops the timer when the ViewModel is discarded.
 */
package com.alviren.loh.model;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;

import app.store.HomePreInfoManager;

import com.blankj.utilcode.util.ThreadUtils;
import com.alviren.data.bean.AppInfo;
import com.alviren.data.bean.GameInfo;
import com.alviren.data.database.AppDatabase;
import com.alviren.loh.util.TimeUtils;

import java.util.Timer;
import java.util.TimerTask;

public class GameDetailModel extends AndroidViewModel {

    private MutableLiveData<AppInfo> appInfo;
    private MutableLiveData<GameInfo> gameInfo;
    /**
     * Created eagerly, unlike the other two values, so getTimeText never returns null.
     */
    private MutableLiveData<String> timeText = new MutableLiveData<>();
    private Timer timer = null;
    /**
     * Incremented on the timer's thread and reset to zero by stopTimer.
     */
    private int seconds = 0;
    private TimerTask timerTask = null;

    public GameDetailModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<AppInfo> getAppInfo() {
        if (appInfo == null) {
            appInfo = new MutableLiveData<>();
        }
        return appInfo;
    }

    public MutableLiveData<GameInfo> getGameInfo() {
        if (gameInfo == null) {
            gameInfo = new MutableLiveData<>();
        }
        return gameInfo;
    }

    public MutableLiveData<String> getTimeText() {
        return timeText;
    }

    public void loadAppInfo(String packageName) {
        ThreadUtils.executeByCached(new ThreadUtils.SimpleTask<AppInfo>() {
            @Override
            public AppInfo doInBackground() throws Throwable {
                return AppDatabase.getInstance()
                    .getAppInfoDao()
                    .getAppByPackageName(packageName);
            }

            @Override
            public void onSuccess(AppInfo result) {
                // Writes the field directly, so getAppInfo must have been called before the query
                // finishes.
                appInfo.postValue(result);
            }
        });
    }

    public void loadGameInfo(String packageName) {
        ThreadUtils.executeByCached(new ThreadUtils.SimpleTask<GameInfo>() {
            @Override
            public GameInfo doInBackground() throws Throwable {
                GameInfo gameInfo = HomePreInfoManager.INSTANCE.getGameInfoForPackageName(packageName);
                if (gameInfo == null) {
                    AppInfo appByPackageName = AppDatabase.getInstance()
                        .getAppInfoDao()
                        .getAppByPackageName(packageName);
                    // Yields null when neither source knows the package, and that null is posted.
                    gameInfo = appByPackageName == null ? null : appByPackageName.transformGameInfo();
                }
                return gameInfo;
            }

            @Override
            public void onSuccess(GameInfo result) {
                gameInfo.postValue(result);
            }
        });
    }

    public void startTimer() {
        // A running timer is left alone, so repeated calls neither restart the count nor add extra
        // ticks.
        if (timer == null) {
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    seconds++;
                    timeText.postValue(TimeUtils.formatSeconds(seconds));
                }
            };
            // A zero delay makes the first tick fire at once: seconds becomes 1 and
            // formatSeconds(1) is posted, then one more second is added every 1000 ms.
            timer.schedule(timerTask, 0, 1000);
        }
    }

    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            timerTask.cancel();
            timerTask = null;
            seconds = 0;
        }
        // Posted even when no timer was running, so observers always see empty text after a stop.
        timeText.postValue("");
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Stops the Timer's background thread so that it does not outlive the ViewModel.
        stopTimer();
    }
}
