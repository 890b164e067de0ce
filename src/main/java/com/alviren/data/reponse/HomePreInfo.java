/*
 * Response bundle for the home screen, held in public fields. It covers game lists, tutorials,
 * accelerator and first-account data, the domain white list, FAQ, search keywords and adverts,
 * bottom navigation, package checks, the area list, slides and recommended apps.
 */
package com.alviren.data.reponse;

import app.core.ValueHolder;

import com.alviren.data.bean.AreaInfo;
import com.alviren.data.bean.BottomNavInfo;
import com.alviren.data.bean.FAQ;
import com.alviren.data.bean.FistAccountReceive;
import com.alviren.data.bean.GameAccelerator;
import com.alviren.data.bean.GameInfo;
import com.alviren.data.bean.GoogleThreePiece;
import com.alviren.data.bean.GuideTheTutorial;
import com.alviren.data.bean.HomePageSlideInfo;
import com.alviren.data.bean.RecommendAppInfo;
import com.alviren.data.bean.SearchAdvertInfo;

import java.util.List;

public class HomePreInfo {
    public GoogleThreePiece GoogleThreePiece;
    public List<GuideTheTutorial> GuideTheTutorialList;
    public List<GameInfo> GameList;
    public GameAccelerator GameAccelerator;
    public FistAccountReceive FistAccountReceive;
    public List<String> DomainWhiteList;
    public FAQ FAQ;
    public List<String> KeyWordList;
    public List<BottomNavInfo> BottomsNavigationBarList;
    public List<SearchAdvertInfo> SearchAdvertList;
    public List<GameInfo> AllGameList;
    public List<ValueHolder> GamePackageCheckList;


    public List<AreaInfo> YLGameAreaList;
    public List<HomePageSlideInfo> HomePageSlideList;
    public List<RecommendAppInfo> RecommendAppList;


    /**
     * Prints only the first six fields (GoogleThreePiece through FAQ, skipping DomainWhiteList);
     * every field from KeyWordList onward is left out of the text.
     */
    @Override
    public String toString() {
        return "HomePreInfo{" +
                "GoogleThreePiece=" + GoogleThreePiece +
                ", GuideTheTutorialList=" + GuideTheTutorialList +
                ", GameList=" + GameList +
                ", GameAccelerator=" + GameAccelerator +
                ", FistAccountReceive=" + FistAccountReceive +
                ", FAQ=" + FAQ +
                '}';
    }
}
