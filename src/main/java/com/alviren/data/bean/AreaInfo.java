package com.alviren.data.bean;

import java.io.Serializable;

/*服务器信息*/
public class AreaInfo implements Serializable {

    /**
     * 名称
     */
    public String AreaName;
    /**
     * 游戏包名
     */
    public String packageName;

    /**
     * 服务器ID
     */
    public int AreaId;

    /**
     * 是否是官方服数据；true：官方服数据，false：其他数据
     */
    public boolean isYl = true;

}
