/*
 * One news navigation entry: icon, title, URL and an int jump type, held in public fields with no
 * checks.
 */
package com.alviren.data.bean;

/*新闻 导航*/
public class NewsNavInfo {
    /**
     * 导航图标
     */
    public String NewsNavigationBarIconUrl;

    /**
     * 导航标题
     */
    public String NewsNavigationBarTitle;

    /**
     * 打开类型，0：app内打开原生页面，1：app内打开一个webView，2：加载一个h5页面
     */
    public int NewsNavigationBarJumpType;

    /**
     * 导航链接
     */
    public String NewsNavigationBarUrl;

    /**
     * Prints all four fields; strings that were never set appear as null.
     */
    @Override
    public String toString() {
        return "NewsNavInfo{" +
                "NewsNavigationBarIconUrl='" + NewsNavigationBarIconUrl + '\'' +
                ", NewsNavigationBarTitle='" + NewsNavigationBarTitle + '\'' +
                ", NewsNavigationBarJumpType=" + NewsNavigationBarJumpType +
                ", NewsNavigationBarUrl='" + NewsNavigationBarUrl + '\'' +
                '}';
    }
}
