/*
 * One news page carousel slide: image URL, jump type and target URL, held in public fields.
 */
package com.alviren.data.bean;

public class NewsPageSlideInfo {
    //图片地址
    public String NewsPageSlideImageUrl;
    //轮播图跳转类型 0：app内拉起webView，交由webView加载；1：打开浏览器查看
    public int NewsPageSlideJumpType;
    //跳转地址
    public String NewsPageSlideUrl;

    /**
     * Prints all three fields; null strings appear as null.
     */
    @Override
    public String toString() {
        return "NewsPageSlideInfo{" +
                "NewsPageSlideImageUrl='" + NewsPageSlideImageUrl + '\'' +
                ", NewsPageSlideJumpType=" + NewsPageSlideJumpType +
                ", NewsPageSlideUrl='" + NewsPageSlideUrl + '\'' +
                '}';
    }
}
