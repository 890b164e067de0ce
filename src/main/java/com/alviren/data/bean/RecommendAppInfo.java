/*
 * A recommended app entry for display: icon, title, URL, a jump type stored as a string, an image
 * URL, a game ID and an attached GameInfo. It also carries UI state: a download state starting at
 * 2, a progress starting at 100 and an isNeedUpgame flag starting false. Every member is reached
 * through plain getters and setters with no checks.
 */
package com.alviren.data.bean;

public class RecommendAppInfo {
    private String RecommendAppIconUrl;
    private String RecommendAppTitle;
    private String RecommendAppUrl;
    private String RecommendAppJumpType;
    private String ImageUrlRandom;
    private long RecommendGameID;


    /**
     * Defaults to false until setNeedUpgame changes it.
     */
    private boolean isNeedUpgame = false; //是否需要下载更新包

    public boolean isNeedUpgame() {
        return isNeedUpgame;
    }

    public void setNeedUpgame(boolean needUpgame) {
        isNeedUpgame = needUpgame;
    }

    private GameInfo mGameInfo;


    public String getImageUrlRandom() {
        return ImageUrlRandom;
    }

    public int getProgress() {
        return Progress;
    }

    public String getRecommendAppIconUrl() {
        return RecommendAppIconUrl;
    }

    public String getRecommendAppJumpType() {
        return RecommendAppJumpType;
    }

    public String getRecommendAppTitle() {
        return RecommendAppTitle;
    }

    public String getRecommendAppUrl() {
        return RecommendAppUrl;
    }

    /**
     * Boxes the primitive field, so it never returns null; an unset ID comes back as 0.
     */
    public Long getRecommendGameID() {
        return RecommendGameID;
    }

    public int getState() {
        return state;
    }

    /**
     * Returns null until setmGameInfo has been called.
     */
    public GameInfo getmGameInfo() {
        return mGameInfo;
    }

    public void setImageUrlRandom(String imageUrlRandom) {
        ImageUrlRandom = imageUrlRandom;
    }

    public void setProgress(int progress) {
        Progress = progress;
    }

    public void setRecommendAppIconUrl(String recommendAppIconUrl) {
        RecommendAppIconUrl = recommendAppIconUrl;
    }

    public void setRecommendAppJumpType(String recommendAppJumpType) {
        RecommendAppJumpType = recommendAppJumpType;
    }

    public void setRecommendAppTitle(String recommendAppTitle) {
        RecommendAppTitle = recommendAppTitle;
    }

    public void setRecommendAppUrl(String recommendAppUrl) {
        RecommendAppUrl = recommendAppUrl;
    }

    /**
     * Takes a boxed Long and unboxes it into the primitive field, so passing null throws
     * NullPointerException.
     */
    public void setRecommendGameID(Long recommendGameID) {
        RecommendGameID = recommendGameID;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setmGameInfo(GameInfo mGameInfo) {
        this.mGameInfo = mGameInfo;
    }

    /**
     * Starts at 2 and changes only through setState.
     */
    private int state = 2;//下载状态

    /**
     * Starts at 100 and changes only through setProgress.
     */
    private int Progress = 100;//下载进度


    /**
     * Leaves out state, Progress and isNeedUpgame, and prints mGameInfo through GameInfo's own
     * toString.
     */
    @Override
    public String toString() {
        return "RecommendAppInfo{" +
                "RecommendAppIconUrl='" + RecommendAppIconUrl + '\'' +
                ", RecommendAppTitle='" + RecommendAppTitle + '\'' +
                ", RecommendAppUrl='" + RecommendAppUrl + '\'' +
                ", RecommendAppJumpType='" + RecommendAppJumpType + '\'' +
                ", ImageUrlRandom='" + ImageUrlRandom + '\'' +
                ", RecommendGameID=" + RecommendGameID +
                ", mGameInfo=" + mGameInfo +
                '}';
    }
}
