/*
 * Holds a flag for whether another device has logged in (0 no, 1 yes), a token string and a
 * VipInfo, all through plain accessors.
 */
package com.alviren.data.bean;

public class IntervalInfo {
    private int IsOtherDeviceUse;//是否有其他设备登录，0 否，1 是
    private String Token;

    /**
     * The field has the same name as its type; Java tells them apart by context, so both still
     * compile.
     */
    private VipInfo VipInfo;


    public int getIsOtherDeviceUse() {
        return IsOtherDeviceUse;
    }

    public String getToken() {
        return Token;
    }

    public VipInfo getVipInfo() {
        return VipInfo;
    }

    public void setIsOtherDeviceUse(int isOtherDeviceUse) {
        IsOtherDeviceUse = isOtherDeviceUse;
    }

    public void setToken(String token) {
        Token = token;
    }

    public void setVipInfo(VipInfo vipInfo) {
        VipInfo = vipInfo;
    }

}
