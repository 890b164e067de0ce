package com.alviren.data.bean;

/*游戏菜单信息*/
public class MenuInfo {

    /**
     * 菜单项名称
     */
    public String GameMenuName;

    /**
     * 菜单项路径
     */
    public String LinkUrl;

    /**
     * 菜单类型，0为普通链接跳转，1为复杂链接跳转
     */
    public int JumpType;

}
