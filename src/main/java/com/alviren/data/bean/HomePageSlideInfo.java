/*
 * Holds one home page carousel slide: image URL, target URL, title, an int jump type and an
 * optional game ID, all through plain getters and setters.
 */
package com.alviren.data.bean;

public class HomePageSlideInfo {
    private String HomePageSlideImageUrl;
    private String HomePageSlideUrl;
    private String HomePageSlideTitle;
    private int HomePageSlideJumpType;
    /**
     * A boxed Long, so it stays null until set, unlike the primitive fields.
     */
    private Long GameID;


    /**
     * May return null. Assigning the result to a primitive long unboxes it, and that throws
     * NullPointerException when the ID was never set.
     */
    public Long getGameID() {
        return GameID;
    }

    public String getHomePageSlideImageUrl() {
        return HomePageSlideImageUrl;
    }

    public int getHomePageSlideJumpType() {
        return HomePageSlideJumpType;
    }

    public String getHomePageSlideTitle() {
        return HomePageSlideTitle;
    }

    public String getHomePageSlideUrl() {
        return HomePageSlideUrl;
    }

    public void setGameID(Long gameID) {
        GameID = gameID;
    }

    public void setHomePageSlideImageUrl(String homePageSlideImageUrl) {
        HomePageSlideImageUrl = homePageSlideImageUrl;
    }

    public void setHomePageSlideJumpType(int homePageSlideJumpType) {
        HomePageSlideJumpType = homePageSlideJumpType;
    }

    public void setHomePageSlideTitle(String homePageSlideTitle) {
        HomePageSlideTitle = homePageSlideTitle;
    }

    public void setHomePageSlideUrl(String homePageSlideUrl) {
        HomePageSlideUrl = homePageSlideUrl;
    }
}
