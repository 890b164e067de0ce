/*
 * Builds a list of the games that HomePreInfoManager returns for type 4 and that have no row in
 * the local app database yet. The work runs on ThreadUtils' cached pool, and the list is posted to
 * the LiveData that getHotGames creates.
 */
package com.alviren.loh.model;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import app.store.HomePreInfoManager;

import com.blankj.utilcode.util.ThreadUtils;
import com.alviren.data.bean.GameInfo;
import com.alviren.data.database.AppDatabase;
import com.alviren.data.database.dao.AppInfoDao;

import java.util.ArrayList;
import java.util.List;

public class HotGameModel extends ViewModel {
    private MutableLiveData<List<GameInfo>> hotGames;

    public MutableLiveData<List<GameInfo>> getHotGames() {
        if (hotGames == null) {
            hotGames = new MutableLiveData<>();
        }
        return hotGames;
    }

    public void loadHotGames() {
        ThreadUtils.executeByCached(new ThreadUtils.SimpleTask<List<GameInfo>>() {
            @Override
            public List<GameInfo> doInBackground() throws Throwable {
                List<GameInfo> data = HomePreInfoManager.INSTANCE.getGameInfoWithType(4);
                AppInfoDao dao = AppDatabase.getInstance()
                    .getAppInfoDao();
                List<GameInfo> list = new ArrayList<>();
                // 只保留本地尚未记录的游戏
                for (GameInfo gameInfo : data) {
                    // Does one database lookup per game. For example, three games with one already
                    // stored give a list of two, in the source order.
                    if (dao.getAppByPackageName(gameInfo.GamePackageName) == null) {
                        list.add(gameInfo);
                    }
                }
                return list;
            }

            @Override
            public void onSuccess(List<GameInfo> result) {
                // The field is used directly, so getHotGames must have been called first.
                hotGames.postValue(result);
            }
        });
    }
}
