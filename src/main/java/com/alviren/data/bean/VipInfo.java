/*
 * Holds the VIP expiry time and the remaining seconds, and derives VIP status and remaining days
 * from them.
 */
package com.alviren.data.bean;

public class VipInfo {
    private long VIPExpireTime;//VIP过期时间，0为非VIP用户，大于0为VIP过期时间戳
    private long VIPExpireTimeSecond;//剩余秒数

    public long getVIPExpireTime() {
        return VIPExpireTime;
    }

    public long getVIPExpireTimeSecond() {
        return VIPExpireTimeSecond;
    }

    /**
     * Integer division by 86400 truncates, so 90000 seconds gives 1 day and anything under one day
     * gives 0.
     */
    public int getVipRemainingDays() {
        return (int) (VIPExpireTimeSecond / (60 * 60 * 24));
    }

    /**
     * Checks only VIPExpireTime, not the remaining seconds.
     */
    public boolean isVip() {
        return VIPExpireTime > 0;
    }

    public void setVIPExpireTime(long VIPExpireTime) {
        this.VIPExpireTime = VIPExpireTime;
    }

    public void setVIPExpireTimeSecond(long VIPExpireTimeSecond) {
        this.VIPExpireTimeSecond = VIPExpireTimeSecond;
    }
}
