/*
 * A serializable news item holding an ID, title, type codes, image, recommended game IDs, a
 * special recommendation name and image, a short description, a linked game ID and a jump type.
 * Most of it is public fields with no logic. GameRecommendList holds game IDs as Long values, not
 * GameInfo objects.
 */
package com.alviren.data.bean;

import java.io.Serializable;
import java.util.List;

/*新闻信息*/
public class NewsInfo implements Serializable {


    /**
     * 新闻ID
     */
    public long NewsID;

    /**
     * 新闻标题
     */
    public String NewsTitle;

    /**
     * 新闻类型(1为资讯，2为攻略，3为教程)
     */
    public int NewsType;

    /**
     * 展示类型（0 普通新闻 1 游戏推荐）
     */
    public int NewsShowType;

    /**
     * 新闻图片
     */
    public String ImageUrl;

    /**
     * 推荐游戏列表 （新闻展示类型为：游戏推荐时有用）
     */
    public List<Long> GameRecommendList;

    public List<GameInfo> getGameRecommendList() {
        return null;
    }


    /**
     * 专题推荐名称
     */
    public String SpecialRecommendName;

    /**
     * 专题推荐图片地址
     */
    public String SpecialRecommendImageUrl;


    /**
     * 新闻简述
     */
    public String NewsShortDescription;

    /**
     * 对应游戏ID
     */
    public long GameID;
    /**
     * 新闻跳转 0：后台返回html，app加载；1：app内webview打开交给后台处理，2：跳浏览器查看
     */
    public int JumpType;


    /**
     * Prints only the ID, title, news type, image, short description and jump type; the other
     * fields are left out.
     */
    @Override
    public String toString() {
        return "NewsInfo{" +
                "NewsID=" + NewsID +
                ", NewsTitle='" + NewsTitle + '\'' +
                ", NewsType=" + NewsType +
                ", ImageUrl='" + ImageUrl + '\'' +
                ", NewsShortDescription='" + NewsShortDescription + '\'' +
                ", JumpType=" + JumpType +
                '}';
    }
}
