/*
 * Singleton around the CProxClient calls: it sets the IP database path, logs in, fetches the route
 * list, starts a local proxy on a free port, reads the delay and logs out. Requests queue on one
 * single-thread executor, so they run in submission order and each sees the session left by the
 * earlier ones. Login must succeed first, because later requests fail when no user is stored.
 * Results reach the caller's callback through a main-thread Handler. ylIpInfos and localport are
 * public results for other classes to read, and runYlCallback sends codes to every registered
 * listener.
 */
package com.alviren.yl;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alviren.yl.bean.YlBaseInfo;
import com.alviren.yl.bean.YlRoutIpInfo;
import com.alviren.yl.bean.YlUserInfo;
import com.alviren.yl.event.VpnStopEvent;
import com.alviren.yl.inf.YlCallback;
import com.alviren.yl.service.YlUtil;
import com.alviren.yl.service.YlVpnService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yuelun.ylsdk.CProxClient;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 加速器 SDK 管理：初始化、登录、路由列表、本地端口、VPN 启停、延迟、登出
 * SDK calls run one after another on a worker thread; every callback arrives on the main thread.
 */
public enum YlSdkManager {
    /**
     * An enum constant, so the JVM creates exactly one instance, lazily and thread-safely.
     */
    INSTANCE;

    private static final String TAG = "LBS_VPN";

    /** 路由 ip 列表，YlVpnService 建立隧道时逐条 addRoute */
    public final List<YlRoutIpInfo.YlIpInfo> ylIpInfos = new CopyOnWriteArrayList<>();
    /** 本地代理端口，YlVpnService 把隧道交给 127.0.0.1:localport */
    public volatile int localport;

    /**
     * Copy-on-write, so runYlCallback can iterate on the main thread while listeners are added or
     * cleared from other threads.
     */
    private final List<YlCallback> listeners = new CopyOnWriteArrayList<>();
    /**
     * One thread runs every SDK request in turn, so a slow call delays all the later ones.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();
    /**
     * Holds the session from the last successful login. It is null before login, after a failed
     * login and after logout.
     */
    private volatile YlUserInfo userInfo;

    /**
     * 设置 ip 库路径
     *
     * @return 0 成功，其他失败
     */
    public int initYl(String dbPath) {
        // Runs on the caller's thread, unlike the request methods, which go to the worker.
        return CProxClient.YuelunSetFilePath(dbPath);
    }

    /**
     * 登录，结果 YL_VPN_HTTP_STATE_SUCCESS(200) / YL_VPN_HTTP_STATE_FAIL(201)
     */
    public void ylLoginRequest(final String userId, final YlCallback callback) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // parse returns null for a reply that is not valid JSON, and that falls into the
                // failure branch.
                YlBaseInfo<YlUserInfo> info = parse(CProxClient.YuelunLogin(userId), new TypeToken<YlBaseInfo<YlUserInfo>>() {
                });
                int code;
                if (info != null && CProxClient.STATUS_SUCCESS.equals(info.status) && info.data != null) {
                    userInfo = info.data;
                    code = YlCallback.YL_VPN_HTTP_STATE_SUCCESS;
                } else {
                    // A failed login also clears any earlier session, so route, port and logout
                    // requests fail until the next successful login.
                    userInfo = null;
                    code = YlCallback.YL_VPN_HTTP_STATE_FAIL;
                }
                Log.d(TAG, "ylLoginRequest:" + code);
                post(callback, code);
            }
        });
    }

    /**
     * 请求路由 ip 列表，结果 1 成功，0 失败
     */
    public void ylRoutIpRequest(final YlCallback callback) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // Reads the volatile session once, so the null check and the SDK call use the same
                // value.
                YlUserInfo user = userInfo;
                YlBaseInfo<YlRoutIpInfo> info = user == null ? null
                        : parse(CProxClient.YuelunGetRouteList(user.session_id), new TypeToken<YlBaseInfo<YlRoutIpInfo>>() {
                });
                List<YlRoutIpInfo.YlIpInfo> ips = new ArrayList<>();
                if (info != null && CProxClient.STATUS_SUCCESS.equals(info.status) && info.data != null && info.data.ip_list != null) {
                    for (String entry : info.data.ip_list) {
                        YlRoutIpInfo.YlIpInfo ip = toIpInfo(entry);
                        if (ip != null) {
                            ips.add(ip);
                        }
                    }
                }
                // A failed or empty result returns early, so the earlier route list survives a
                // failed refresh.
                if (ips.isEmpty()) {
                    post(callback, 0);
                    return;
                }
                // The new routes replace the old ones in full rather than being appended to them.
                ylIpInfos.clear();
                ylIpInfos.addAll(ips);
                post(callback, 1);
            }
        });
    }

    /**
     * 取一个空闲端口并在其上为区域 areaId 启动本地代理，结果 0 成功，其他失败
     */
    public void getYlSdkPort(final String areaId, final YlCallback callback) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                YlUserInfo user = userInfo;
                int port = YlUtil.getCustomPort();
                int result;
                // A missing session or a port of 0 gives -1 without calling the SDK.
                if (user == null || port == 0) {
                    result = -1;
                } else {
                    result = CProxClient.YuelunStartLocalProxy(user.session_id, areaId, port);
                    // localport changes only when the proxy starts, so a failed attempt keeps the
                    // earlier port.
                    if (result == 0) {
                        localport = port;
                    }
                }
                Log.d(TAG, "getYlSdkPort:" + port + " result:" + result);
                post(callback, result);
            }
        });
    }

    /**
     * 登出，结果 YL_VPN_LOGINOUT_SUCCESS(4) / YL_VPN_LOGINOUT_FAIL(5)
     */
    public void ylLoginOutRequest(final YlCallback callback) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                YlUserInfo user = userInfo;
                YlBaseInfo<Object> info = user == null ? null
                        : parse(CProxClient.YuelunLoginOut(user.session_id), new TypeToken<YlBaseInfo<Object>>() {
                });
                // The session is dropped whether or not the logout reply reports success.
                userInfo = null;
                boolean ok = info != null && CProxClient.STATUS_SUCCESS.equals(info.status);
                post(callback, ok ? YlCallback.YL_VPN_LOGINOUT_SUCCESS : YlCallback.YL_VPN_LOGINOUT_FAIL);
            }
        });
    }

    /**
     * Returns the SDK's current delay directly, on the caller's thread.
     */
    public int YuelunGetCurrentDelay() {
        return CProxClient.YuelunGetCurrentDelay();
    }

    public void addListener(YlCallback callback) {
        // Ignores null and duplicates, so a listener added twice still gets each code once.
        if (callback != null && !listeners.contains(callback)) {
            listeners.add(callback);
        }
    }

    /**
     * 移除全部监听
     */
    public void destory() {
        // Empties the listener list, so later codes reach no listener until addListener is called
        // again.
        listeners.clear();
    }

    /**
     * 通知全部监听（主线程）；隧道停止时另发 VpnStopEvent
     */
    public void runYlCallback(final int code) {
        // Always posts, even from the main thread, so listeners run after this method returns and
        // never inside it.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (YlCallback listener : listeners) {
                    listener.call(code);
                }
                // The stop code also goes out as an EventBus event, after the listeners have run.
                if (code == YlCallback.YL_VPN_STOP_SUCESS) {
                    EventBus.getDefault().post(new VpnStopEvent());
                }
            }
        });
    }

    /**
     * 启动 VPN 服务建立隧道
     */
    public static void startVpnConnect(Context context) {
        Intent intent = new Intent(context, YlVpnService.class);
        // Both connect methods send an intent to the same service, and the ACTION_KEY extra tells
        // it which action to take.
        intent.putExtra(YlVpnService.ACTION_KEY, YlVpnService.START_CONNECT);
        context.startService(intent);
    }

    /**
     * 通知 VPN 服务断开隧道
     */
    public static void stopVpnConnect(Context context) {
        Intent intent = new Intent(context, YlVpnService.class);
        intent.putExtra(YlVpnService.ACTION_KEY, YlVpnService.START_DISCONNECT);
        context.startService(intent);
    }

    private void post(final YlCallback callback, final int code) {
        // A null callback only drops the result, because the request has already run.
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.call(code);
            }
        });
    }

    /**
     * Gson parse errors are RuntimeExceptions and come back as null, logged with the raw text, so
     * a bad reply is handled like a failed one.
     */
    private <T> T parse(String json, TypeToken<T> type) {
        try {
            return gson.fromJson(json, type.getType());
        } catch (RuntimeException e) {
            Log.d(TAG, "parse fail:" + json);
            return null;
        }
    }

    /**
     * "a.b.c.d/24" 或 "a.b.c.d/255.255.255.0"；无前缀长度按单个地址 /32
     */
    private static YlRoutIpInfo.YlIpInfo toIpInfo(String entry) {
        if (entry == null || entry.trim().isEmpty()) {
            return null;
        }
        String[] parts = entry.trim().split("/");
        YlRoutIpInfo.YlIpInfo ip = new YlRoutIpInfo.YlIpInfo();
        ip.ip = parts[0];
        ip.preLength = 32;
        if (parts.length > 1) {
            try {
                if (parts[1].contains(".")) {
                    String[] octets = parts[1].split("\\.");
                    int mask = 0;
                    for (String octet : octets) {
                        mask = (mask << 8) | (Integer.parseInt(octet) & 0xff);
                    }
                    ip.preLength = YlUtil.bitCount(mask);
                } else {
                    ip.preLength = Integer.parseInt(parts[1]);
                }
            } catch (NumberFormatException e) {
                // A non-numeric prefix or octet drops this entry and leaves the rest of the list
                // to be parsed.
                return null;
            }
        }
        return ip;
    }
}
