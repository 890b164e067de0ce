/*
 * Single-method callback for integer result codes, with constants that name each code.
 */
package com.alviren.yl.inf;

/**
 * 统一回调
 */
public interface YlCallback {
    /**
     *
     * @param resultCode 0开启代理成功,1开启代理失败,2关闭代理成功,3关闭代理失败,4/5 见 YL_VPN_LOGINOUT_SUCCESS/YL_VPN_LOGINOUT_FAIL
     */
    void call(int resultCode);

    int YL_VPN_START_SUCESS = 0;
    int YL_VPN_START_FAIL = 1;
    int YL_VPN_STOP_SUCESS = 2;
    int YL_VPN_STOP_FAIL = 3;
    int YL_VPN_LOGINOUT_SUCCESS = 4;
    int YL_VPN_LOGINOUT_FAIL = 5;
    /**
     * 200 and 201 lie outside the 0 to 5 range used by the VPN start, stop and logout codes.
     */
    int YL_VPN_HTTP_STATE_SUCCESS = 200;
    int YL_VPN_HTTP_STATE_FAIL = 201;
}
