/*
 * Single enum instance that drives the accelerator SDK in YlSdkManager through a chain: initYl
 * prepares the region database and logs in, startYl requests a route IP, a successful route
 * triggers a port request, and startVpnConnect starts the tunnel. SDK results are turned into
 * YLSDK_* codes and sent to the one YlSdkCallback held in ylSDKCallback, through onStep for
 * progress and call for outcomes. isYlLogin gates startYl and initYl; isVpnRun decides whether
 * destoryForYl stops the tunnel or reports 502 directly.
 */
package com.alviren.loh.home;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.cache.CacheUtils;
import app.config.PathConfig;
import app.store.UserSession;

import com.blankj.utilcode.util.SPUtils;
import com.alviren.data.bean.AreaInfo;
import com.alviren.loh.App;
import com.alviren.yl.YlSdkManager;
import com.alviren.yl.inf.YlCallback;
import com.lody.virtual.helper.utils.VLog;

import java.io.File;

public enum VpnManager {
    instance;


    /**
     * Listener registered with the SDK by addListener; non-null means one is already registered.
     */
    private YlCallback ylCallback;
    private boolean isYlLogin = false;
    /**
     * Route, port, connect, stop and destroy results read this field when they fire, so while it
     * is null those results are dropped.
     */
    private YlSdkCallback ylSDKCallback;
    /**
     * Written only by startVpnConnect and setVpnRun; destoryForYl reads it.
     */
    private boolean isVpnRun = false;

    /**
     * Values repeat between pairs: 300 and 400 are a step when passed to onStep and a result when
     * passed to call, so the receiver tells them apart by which method got them.
     */
    public static final int YLSDK_READY_GET_SOCKET_PORT = 300;
    public static final int YLSDK_CODE_PORT_SUCCESS = 300;
    public static final int YLSDK_CODE_PORT_FAIL = 301;
    public static final int YLSDK_CODE_LOGIN_SUCCESS = 200;
    public static final int YLSDK_CODE_LOGIN_FAIL = 201;
    public static final int YLSDK_READY_GET_IP_ROUTE = 400;
    public static final int YLSDK_CODE_REQUST_IP_SUCCESS = 400;
    public static final int YLSDK_CODE_REQUST_IP_FAIL = 401;

    public static final int YLSDK_CODE_VPN_CONNECT = 500;
    // 连接断开
    public static final int YLSDK_CODE_VPN_DISCONNECT = 501;
    public static final int YLSDK_CODE_VPN_DESTORY = 502;

    private static final String DBNAME = "ip2region.db";

    public interface YlSdkCallback {
        void onStep(int step);

        void call(int code);
    }

    /**
     * SDK teardown runs only if a listener was registered; the field is then cleared so
     * addListener can register a new one.
     */
    private void removeListener() {
        if (ylCallback != null) {
            YlSdkManager.INSTANCE.destory();
        }
        ylCallback = null;
    }

    public void setVpnRun(boolean isVpnRun) {
        VLog.i("LBS_VPN", "setVpnRun：" + isVpnRun);
        this.isVpnRun = isVpnRun;
    }

    public void ylLoginRequst() {
        ylLoginRequst(null);
    }

    /**
     * The receiver is captured per request instead of read from the field, so a later
     * setYlSDKCallback does not redirect this login result. A successful login only sets isYlLogin
     * and does not start routing, so startYl has to be called again.
     */
    private void ylLoginRequst(YlSdkCallback ylSDKCallback) {
        YlSdkManager.INSTANCE.ylLoginRequest(UserSession.getInstance().getUserInfo().UID + "", new YlCallback() {
            @Override
            public void call(int resultCode) {
                if (resultCode == YLSDK_CODE_LOGIN_SUCCESS) {
                    isYlLogin = true;
                    if (ylSDKCallback != null) {
                        ylSDKCallback.call(YLSDK_CODE_LOGIN_SUCCESS);
                    }
                } else {
                    isYlLogin = false;
                    if (ylSDKCallback != null) {
                        ylSDKCallback.call(YLSDK_CODE_LOGIN_FAIL);
                    }
                }
            }
        });
    }

    /**
     * Route result 1 counts as success: the receiver gets onStep(300), the port request for
     * info.AreaId is sent, then call(400); any other code gives call(401). With no receiver set
     * when the result arrives, nothing happens and no port is requested.
     */
    private void requstYlRoutIp(AreaInfo info) {

        YlSdkManager.INSTANCE.ylRoutIpRequest((new YlCallback() {
            @Override
            public void call(int resultCode) {
                if (ylSDKCallback != null) {
                    if (resultCode == 1) {
                        ylSDKCallback.onStep(YLSDK_READY_GET_SOCKET_PORT);
                        requestYlSdkPort(info.AreaId + "");
                        ylSDKCallback.call(YLSDK_CODE_REQUST_IP_SUCCESS);
                    } else {
                        ylSDKCallback.call(YLSDK_CODE_REQUST_IP_FAIL);
                    }
                }
            }
        }));
    }

    private void requestYlSdkPort(String areaId) {
        YlSdkManager.INSTANCE.getYlSdkPort(areaId, new YlCallback() {
            @Override
            public void call(int resultCode) {
                VLog.i("LBS_VPN", "requestYlSdkPort type:" + resultCode);
                if (ylSDKCallback == null) {
                    return;
                }
                // Port result 0 maps to 300; any other value maps to 301.
                if (resultCode == 0) {
                    ylSDKCallback.call(YLSDK_CODE_PORT_SUCCESS);
                } else {
                    ylSDKCallback.call(YLSDK_CODE_PORT_FAIL);
                }
            }
        });
    }


    /**
     * isVpnRun is set before the SDK call, and 500 is reported as soon as that call returns.
     */
    public void startVpnConnect(Context context) {
        Log.d("LBS_YUELUN", "startVpnConnect");
        isVpnRun = true;
        Log.d("LBS_YUELUN", "startVpnConnect - isVpnRun:" + isVpnRun());
        YlSdkManager.startVpnConnect(context);
        if (ylSDKCallback != null) {
            ylSDKCallback.call(YLSDK_CODE_VPN_CONNECT);
        }
    }


    public void addListener() {
        if (ylCallback == null) {
            // Registered at most once while ylCallback is set. Only YL_VPN_STOP_SUCESS (the tunnel
            // has ended) is forwarded, as a disconnect.
            ylCallback = new YlCallback() {
                @Override
                public void call(int resultCode) {
                    VLog.i("LBS_VPN", "addListener -> call = isVpnRun3：" + isVpnRun + "，type:" + resultCode);

                    if (resultCode == YlCallback.YL_VPN_STOP_SUCESS) {
                        //中断VPN连接
                        if (ylSDKCallback != null) {
                            ylSDKCallback.call(YLSDK_CODE_VPN_DISCONNECT);
                        }
                    }
                }
            };
            YlSdkManager.INSTANCE.addListener(ylCallback);
        }
    }

    public int getYuelunCurrentDelay() {
        return YlSdkManager.INSTANCE.YuelunGetCurrentDelay();
    }

    public void stopVpnConnect(Context context) {
        YlSdkManager.stopVpnConnect(context);
    }

    /**
     * The listener is removed in both branches. A running tunnel is stopped without any code being
     * reported here; only when none runs is 502 sent. isVpnRun itself is not reset here.
     */
    public void destoryForYl(Context context) {
        VpnManager.instance.removeListener();
        if (isVpnRun) {
            VpnManager.instance.stopVpnConnect(context);
        } else {
            if (ylSDKCallback != null) {
                ylSDKCallback.call(YLSDK_CODE_VPN_DESTORY);
            }
        }
    }

    public void destory() {
        ylSDKCallback = null;
    }

    public void setYlSDKCallback(YlSdkCallback ylSDKCallback) {
        this.ylSDKCallback = ylSDKCallback;
    }

    public void requestYlSdkAreaPort(String areaId) {
        requestYlSdkPort(areaId);
    }

    /**
     * Routing starts only when logged in and a receiver is set; otherwise a login is requested
     * with the current receiver, which gets 200 or 201 but no routing.
     */
    public void startYl(AreaInfo info) {
        VLog.i("LBS_VPN", "startYl->isYlLogin:" + isYlLogin);
        if (isYlLogin) {
            if (ylSDKCallback != null) {
                ylSDKCallback.onStep(YLSDK_READY_GET_IP_ROUTE);
                requstYlRoutIp(info);
                return;
            }
        }
        ylLoginRequst(ylSDKCallback);
    }

    public void loginout(Context context) {
        System.out.println("loginout");
        YlSdkManager.INSTANCE.ylLoginOutRequest(new YlCallback() {
            @Override
            public void call(int type) {
                // Login state is cleared for every result; only a successful logout also tears down
                // the VPN.
                isYlLogin = false;
                if (type == YlCallback.YL_VPN_LOGINOUT_SUCCESS) {
                    destoryForYl(context);
                }
            }
        });
    }

    public boolean isVpnRun() {
        return isVpnRun;
    }

    /**
     * Skipped once logged in. On first run the asset database is copied to dbDir and its path
     * saved under VPN_DB; if that copy fails, dbPath stays empty and goes to the SDK as is. A
     * saved path whose file is gone gets a recopy while the saved path is used unchanged.
     */
    public void initYl() {
        if (isYlLogin) {
            return;
        }
        String dbPath = SPUtils.getInstance().getString("VPN_DB");
        if (TextUtils.isEmpty(dbPath)) {
            boolean isSuccess = CacheUtils.copyAssetFile(App.getInstance(), DBNAME, PathConfig.dbDir, DBNAME);
            if (isSuccess) {
                File file = new File(PathConfig.dbDir, DBNAME);
                SPUtils.getInstance().put("VPN_DB", file.getAbsolutePath());
                dbPath = file.getAbsolutePath();
            }
        } else {
            File file = new File(PathConfig.dbDir, DBNAME);
            if (!file.exists()) {
                CacheUtils.copyAssetFile(App.getInstance(), DBNAME, PathConfig.dbDir, DBNAME);
            }
        }


        System.out.println("YuelunSetFilePath start：" + dbPath);

        int yldb = YlSdkManager.INSTANCE.initYl(dbPath);
        System.out.println("YuelunSetFilePath end yldb:" + yldb);
        // Logs in with no receiver, so only isYlLogin records the result.
        ylLoginRequst();
    }
}
