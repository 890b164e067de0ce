/*
 * Names a ranking group and holds its game IDs, with plain accessors for both.
 */
package com.alviren.data.bean;

import app.store.HomePreInfoManager;

import java.util.List;

/*排行榜信息*/
public class RankInfo {


    private String RankGroupName;
    private List<Long> GameIds;

    public List<Long> getGameIds() {
        return GameIds;
    }

    /**
     * Resolves the IDs through HomePreInfoManager.INSTANCE on each call, so the list reflects
     * whatever that manager holds at that moment.
     */
    public List<GameInfo> getGameInfos() {
        return HomePreInfoManager.INSTANCE.getGameInfoWithGameIDs(GameIds);
    }

    public String getRankGroupName() {
        return RankGroupName;
    }

    public void setGameIds(List<Long> gameIds) {
        GameIds = gameIds;
    }

    public void setRankGroupName(String rankGroupName) {
        RankGroupName = rankGroupName;
    }
}
