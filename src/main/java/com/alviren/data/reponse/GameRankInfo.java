/*
 * Response holding the ranking list as a single public field.
 */
package com.alviren.data.reponse;

import com.alviren.data.bean.RankInfo;

import java.util.List;

public class GameRankInfo {
    public List<RankInfo> RankList;
}
