/*
 * Game search: searchGames records the keyword in a history list kept in SharedPreferences, then
 * queries HomePreInfoManager on a cached thread and posts the results to the LiveData, which
 * getGameListLiveData must have created first.
 */
package com.alviren.loh.ui.activity.model;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.text.TextUtils;

import app.store.HomePreInfoManager;

import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.SPUtils;
import com.alviren.data.bean.GameInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class SearchGameModel extends ViewModel {
    private MutableLiveData<List<GameInfo>> gameListLiveData;

    public MutableLiveData<List<GameInfo>> getGameListLiveData() {
        if (gameListLiveData == null) {
            gameListLiveData = new MutableLiveData<>();
        }
        return gameListLiveData;
    }

    public void searchGames(String keyword) {
        // History is saved on the calling thread before the search starts.
        saveSearchHistory(keyword);
        ThreadUtils.executeByCached(new ThreadUtils.SimpleTask<List<GameInfo>>() {

            @Override
            public List<GameInfo> doInBackground() throws Throwable {

                return HomePreInfoManager.INSTANCE.getSearchData(keyword);
            }

            @Override
            public void onSuccess(List<GameInfo> lists){

                gameListLiveData.postValue(lists);
            }
        });
    }

    /**
     * 存储搜索历史
     */
    private void saveSearchHistory(final String keyword) {
        // Empty or null keywords are not stored.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        Gson gson = new Gson();
        String history = SPUtils.getInstance().getString("hot_search_histroy");
        //最多只记录10条
        ArrayList<String> historyList = gson.fromJson(history, new TypeToken<List<String>>() {}.getType());
        if (historyList != null) {
            // A keyword already in the history stays where it is and is not moved to the front.
            if (!historyList.contains(keyword)) {
                // Example: with ten entries, a new keyword drops the tenth and becomes the first,
                // keeping the list at ten.
                if (historyList.size() == 10) {
                    historyList.remove(9);
                }
                historyList.add(0, keyword);
            }
        } else {
            // When nothing could be parsed, the history starts with this keyword alone.
            historyList = new ArrayList<>();
            historyList.add(keyword);
        }
        SPUtils.getInstance().put("hot_search_histroy", gson.toJson(historyList), true);
    }
}
