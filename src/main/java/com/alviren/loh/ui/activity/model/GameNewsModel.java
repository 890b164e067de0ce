/*
 * Loads game news: loadGameNews starts a rank request and a news request, and only the news
 * request's outcome reaches newsLiveData.
 */
package com.alviren.loh.ui.activity.model;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import app.data.remote.GameNewsRepository;
import app.data.remote.GameRankRepository;
import app.core.data.remote.callback.ResultCallback;

import com.alviren.data.reponse.GameNewsInfo;
import com.alviren.data.reponse.GameRankInfo;

public class GameNewsModel extends ViewModel {

    private final MutableLiveData<GameNewsInfo> newsLiveData = new MutableLiveData<>();

    public void loadGameNews() {
        GameRankRepository.fetchGameRank(new ResultCallback<GameRankInfo> () {

            @Override
            public void onSuccess(GameRankInfo result) {
            }

            @Override
            public void onError(int code, String message) {
            }
        });
        GameNewsRepository.fetchGameNews(new ResultCallback<GameNewsInfo>() {
            @Override
            public void onError(int code, String message) {
                // Failures post null, so observers must treat null as no news.
                newsLiveData.postValue(null);
            }

            @Override
            public void onSuccess(GameNewsInfo newInfo) {
                // A null success result is posted as null too, the same as an error.
                if (newInfo != null) {
                    newsLiveData.postValue(newInfo);
                } else {
                    newsLiveData.postValue(null);
                }
            }
        });
    }

    public MutableLiveData<GameNewsInfo> getNewsLiveData() {
        return newsLiveData;
    }
}
