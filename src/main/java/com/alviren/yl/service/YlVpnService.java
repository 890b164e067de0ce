package com.alviren.yl.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.system.OsConstants;
import android.util.Log;

import app.cache.UiHelper;

import com.alviren.yl.R;
import com.alviren.yl.YlSdkManager;
import com.alviren.yl.bean.YlRoutIpInfo;
import com.alviren.yl.inf.YlCallback;
import com.yuelun.ylsdk.CProxClient;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

import org.yuelun.ylproxy.YuelunProxyJni;

/**
 * vpn后台服务
 */
public class YlVpnService extends VpnService {

    /**
     * Key of the int extra that selects the action in onStartCommand.
     */
    public static final String ACTION_KEY = "VpnService_key";
    public static final int START_CONNECT = 0X01;
    public static final int START_DISCONNECT = 0X02;
    private static final int MAX_PACKET_SIZE = Short.MAX_VALUE;
    private boolean vpnConnecting = true;

    /**
     * Decodes the bytes from position to limit as UTF-8 and returns null on malformed input or any
     * other error.
     */
    public static String byteBufferToString(ByteBuffer buffer) {
        try {
            CharBuffer charBuffer = Charset.forName("UTF-8").newDecoder().decode(buffer);
            ((Buffer) buffer).flip();
            return charBuffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("LBS_VPN", "YlVpnService onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent arrives when the system restarts a sticky service; with no action to act
        // on, the service asks not to be recreated again.
        if (intent == null) return START_NOT_STICKY;
        // A missing extra reads as 0, so every value except START_DISCONNECT, including
        // START_CONNECT and 0, connects and returns START_STICKY.
        int action = intent.getIntExtra(ACTION_KEY, 0);
        if (action == START_DISCONNECT) {
            disconnect();
            return START_NOT_STICKY;
        } else {
            connect();
            return START_STICKY;
        }

    }

    @Override
    public void onRevoke() {
        super.onRevoke();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("LBS_VPN", "YlVpnService onDestroy");
    }

    private void connect() {
        Log.d("LBS_VPN", "YlVpnService connect");
        updateForegroundNotification("成功启动");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Builder builder = new Builder();
                builder.setSession("示例VPN");
                builder.setMtu(1500);
                builder.addAddress("10.172.2.70", 24);
                builder.addDnsServer("8.8.8.8");

                // Only these prefixes are routed into the tunnel; the list must be non-null before
                // connect, because a null list throws NullPointerException on this thread.
                for (YlRoutIpInfo.YlIpInfo ip : YlSdkManager.INSTANCE.ylIpInfos) {
                    Log.d("LBS_VPN", "ip:" + ip.toString());
                    builder.addRoute(ip.ip, ip.preLength);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    builder.setMetered(false); //不属于按流量计费
                }
                builder.allowFamily(OsConstants.AF_INET); //允许未加入路由的 IPv4 流量绕过 VPN
                try {
                    builder.addAllowedApplication(getPackageName()); //只允许本应用走 VPN
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                // establish() returns null when the app holds no VPN permission or it was revoked,
                // which leads to the START_FAIL branch.
                ParcelFileDescriptor vpnInterface = builder.establish(); //建立 vpnInterface连接
                if (vpnInterface != null) {
                    try {
                        Log.d("LBS_VPN", "准备启动第三方VPN:" + YlSdkManager.INSTANCE.localport);
                        // The return of start() is treated as the end of the session: only then is
                        // the interface closed and stop success reported; the MTU here matches
                        // setMtu above.
                        int startType = YuelunProxyJni.start(vpnInterface.getFd(), 1500, "127.0.0.1:"+YlSdkManager.INSTANCE.localport);
                        Log.d("LBS_VPN", "startType:" + startType);
                        vpnInterface.close();//关闭与虚拟网卡的连接，自动关闭VPN
                        YlSdkManager.INSTANCE.runYlCallback(YlCallback.YL_VPN_STOP_SUCESS);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // This runs whether start() returned or threw, so the notification is
                        // removed and the service stops in both cases.
                        stopForeground(true);
                        stopSelf();
                    }
                } else {
                    Log.d("LBS_VPN", "VPN接口开通失败");
                    YlSdkManager.INSTANCE.runYlCallback(YlCallback.YL_VPN_START_FAIL);
                }
            }
        }).start();
    }

    private void disconnect() {
        Log.d("LBS_VPN", "YlVpnService disconnect");
        // The stop work is handed to UiHelper's deferred manager as a Runnable; the local proxy
        // client stops before the JNI layer, failures reach an empty callback, and no YlCallback
        // is sent here.
        UiHelper.getDeferredManager()
                .when(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("LBS_VPN", "开始停止 YuelunStopLocalProxy");
                        CProxClient.YuelunStopLocalProxy();
                        Log.d("LBS_VPN", "YuelunStopLocalProxy end");
                        Log.d("LBS_VPN", "stop end:" + YuelunProxyJni.stop());
                    }
                })
                .fail(new FailCallback<Throwable>() {
                    @Override
                    public void onFail(Throwable result) {
                    }
                })
                .done(new DoneCallback<Void>() {
                    @Override
                    public void onDone(Void result) {
                        Log.d("LBS_VPN", "停止成功，通知外部");
                    }
                });
    }

    private void updateForegroundNotification(String info) {
        //前台服务通知
        NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // A channel is needed only when both the device and the app's target SDK are at O or
        // later; creating it again with the same id does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O) {
            mNM.createNotificationChannel(
                    new NotificationChannel("YueLunVpn", "YueLunVpn", NotificationManager.IMPORTANCE_DEFAULT)
            );
            builder = new Notification.Builder(this, "YueLunVpn");
        } else {
            builder = new Notification.Builder(this);
        }
        startForeground(1, builder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentText(info)
                .build());
    }
}
