/*
 * A search-screen advert: linked game ID, URL, title, subtitle, image and int type and jump type,
 * through plain getters and setters. It has no toString override, so printing it shows Object's
 * default form.
 */
package com.alviren.data.bean;

public class SearchAdvertInfo {
    /**
     * A primitive long, so it reads 0 when never set and cannot be null.
     */
    private long GameID;
    private String AdvertUrl;
    private String AdvertTitle;
    private String AdvertSubTitle;
    private String AdvertImageUrl;
    private int AdvertType;
    private int AdvertJumpType;

    public String getAdvertImageUrl() {
        return AdvertImageUrl;
    }

    public int getAdvertJumpType() {
        return AdvertJumpType;
    }

    public String getAdvertSubTitle() {
        return AdvertSubTitle;
    }

    public String getAdvertTitle() {
        return AdvertTitle;
    }

    public int getAdvertType() {
        return AdvertType;
    }

    public String getAdvertUrl() {
        return AdvertUrl;
    }

    public long getGameID() {
        return GameID;
    }

    public void setAdvertImageUrl(String advertImageUrl) {
        AdvertImageUrl = advertImageUrl;
    }

    public void setAdvertJumpType(int advertJumpType) {
        AdvertJumpType = advertJumpType;
    }

    public void setAdvertSubTitle(String advertSubTitle) {
        AdvertSubTitle = advertSubTitle;
    }

    public void setAdvertTitle(String advertTitle) {
        AdvertTitle = advertTitle;
    }

    public void setAdvertType(int advertType) {
        AdvertType = advertType;
    }

    public void setAdvertUrl(String advertUrl) {
        AdvertUrl = advertUrl;
    }

    public void setGameID(long gameID) {
        GameID = gameID;
    }

}
