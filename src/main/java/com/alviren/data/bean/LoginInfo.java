/*
 * Holds a token and a VipInfo through plain accessors. The VipInfo accessors are spelled
 * getVIPInfo and setVIPInfo.
 */
package com.alviren.data.bean;

public class LoginInfo {
    private String Token;
    private VipInfo VipInfo;

    public String getToken() {
        return Token;
    }

    public VipInfo getVIPInfo() {
        return VipInfo;
    }

    public void setToken(String token) {
        Token = token;
    }

    public void setVIPInfo(VipInfo VIPInfo) {
        this.VipInfo = VIPInfo;
    }

    @Override
    public String toString() {
        return "LoginInfo{" +
                "Token='" + Token + '\'' +
                ", VIPInfo=" + VipInfo +
                '}';
    }
}
