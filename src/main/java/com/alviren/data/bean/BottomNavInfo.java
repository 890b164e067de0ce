/*
 * Holds one bottom navigation bar entry: an icon URL for the normal state, an icon URL for the
 * selected state, a title and an integer type. The fields are private and reached only through
 * plain getters and setters. No defaults or checks apply, so unset strings stay null and the type
 * stays 0.
 */
package com.alviren.data.bean;

public class BottomNavInfo {
    /**
     * Icon shown when the entry is selected, kept separate from BottomsNavigationBarIconUrl, the
     * icon for the normal state.
     */
    private String SelectBottomsNavigationBarIconUrl;
    private String BottomsNavigationBarIconUrl;
    private String BottomsNavigationBarTitle;
    /**
     * Plain int with no range check; whatever value is stored is what getBottomsNavigationBarType
     * returns.
     */
    private int BottomsNavigationBarType;

    public String getBottomsNavigationBarIconUrl() {
        return BottomsNavigationBarIconUrl;
    }

    public String getBottomsNavigationBarTitle() {
        return BottomsNavigationBarTitle;
    }

    public int getBottomsNavigationBarType() {
        return BottomsNavigationBarType;
    }

    public String getSelectBottomsNavigationBarIconUrl() {
        return SelectBottomsNavigationBarIconUrl;
    }

    public void setBottomsNavigationBarIconUrl(String bottomsNavigationBarIconUrl) {
        BottomsNavigationBarIconUrl = bottomsNavigationBarIconUrl;
    }

    public void setBottomsNavigationBarTitle(String bottomsNavigationBarTitle) {
        BottomsNavigationBarTitle = bottomsNavigationBarTitle;
    }

    public void setBottomsNavigationBarType(int bottomsNavigationBarType) {
        BottomsNavigationBarType = bottomsNavigationBarType;
    }

    public void setSelectBottomsNavigationBarIconUrl(String selectBottomsNavigationBarIconUrl) {
        SelectBottomsNavigationBarIconUrl = selectBottomsNavigationBarIconUrl;
    }

    /**
     * Lists all four fields and prints null for any string that was never set.
     */
    @Override
    public String toString() {
        return "BottomNavInfo{" +
                "SelectBottomsNavigationBarIconUrl='" + SelectBottomsNavigationBarIconUrl + '\'' +
                ", BottomsNavigationBarIconUrl='" + BottomsNavigationBarIconUrl + '\'' +
                ", BottomsNavigationBarTitle='" + BottomsNavigationBarTitle + '\'' +
                ", BottomsNavigationBarType=" + BottomsNavigationBarType +
                '}';
    }
}
