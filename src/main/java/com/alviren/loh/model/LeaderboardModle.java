/*
 * Fetches the game ranking from GameRankRepository and publishes its RankList to the LiveData that
 * getRankList creates.
 */
package com.alviren.loh.model;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import app.data.remote.GameRankRepository;
import app.core.data.remote.callback.ResultCallback;

import com.alviren.data.bean.RankInfo;
import com.alviren.data.reponse.GameRankInfo;

import java.util.List;

public class LeaderboardModle extends ViewModel {
    private MutableLiveData<List<RankInfo>> rankList;

    public MutableLiveData<List<RankInfo>> getRankList() {
        if (rankList == null) {
            rankList = new MutableLiveData<>();
        }
        return rankList;
    }

    public void loadRankList() {
        GameRankRepository.fetchGameRank(new ResultCallback<GameRankInfo>() {
            @Override
            public void onSuccess(GameRankInfo data) {
                // An empty response keeps the previous list on screen, unlike a failure.
                if (data == null || data.RankList == null) return;
                // setValue must run on the main thread, so this relies on the callback being
                // delivered there.
                rankList.setValue(data.RankList);
            }

            @Override
            public void onFailure(int code, String msg) {
                // A null value tells observers that the fetch failed.
                rankList.setValue(null);
            }


        });
    }
}
