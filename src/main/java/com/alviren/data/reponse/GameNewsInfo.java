/*
 * Holds the news-page response, with navigation entries, slides and news items as public fields,
 * and converts its slides to the HomePageSlideInfo form used elsewhere.
 */
package com.alviren.data.reponse;

import com.alviren.data.bean.HomePageSlideInfo;
import com.alviren.data.bean.NewsInfo;
import com.alviren.data.bean.NewsNavInfo;
import com.alviren.data.bean.NewsPageSlideInfo;

import java.util.ArrayList;
import java.util.List;

public class GameNewsInfo {
    public List<NewsNavInfo> NewsNavigationBarList;
    public List<NewsPageSlideInfo> NewsPageSlideList;
    public List<NewsInfo> NewsList;

    /**
     * Builds a new list on every call. It copies the image URL, jump type and URL of each news
     * slide into a HomePageSlideInfo, in the same order. It returns an empty list, not null, when
     * NewsPageSlideList is absent, so callers can iterate directly.
     */
    public List<HomePageSlideInfo> getNewsPageSlideList() {
        List<HomePageSlideInfo> slideList = new ArrayList<>();
        List<NewsPageSlideInfo> newsPageSlideList = this.NewsPageSlideList;
        if (newsPageSlideList == null) return slideList;
        for (NewsPageSlideInfo newsPageSlideInfo : newsPageSlideList) {
            HomePageSlideInfo slideInfo = new HomePageSlideInfo();
            slideInfo.setHomePageSlideImageUrl(newsPageSlideInfo.NewsPageSlideImageUrl);
            slideInfo.setHomePageSlideJumpType(newsPageSlideInfo.NewsPageSlideJumpType);
            slideInfo.setHomePageSlideUrl(newsPageSlideInfo.NewsPageSlideUrl);
            slideList.add(slideInfo);
        }
        return slideList;

    }

    @Override
    public String toString() {
        return "GameNewsInfo{" +
                "NewsNavigationBarList=" + NewsNavigationBarList +
                ", NewsPageSlideList=" + NewsPageSlideList +
                ", NewsList=" + NewsList +
                '}';
    }
}
