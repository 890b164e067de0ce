/*
 * Watches Wi-Fi broadcasts and pauses or resumes downloads around Wi-Fi loss. A disconnect
 * schedules, after 300 ms, a pause of downloads and sets a flag; a later connect schedules, after
 * one second, a check of that flag, restarting all downloads and posting a queued-download event
 * only if the pause had happened. Signal-strength and radio on/off broadcasts are only logged.
 */
package com.alviren.loh.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

import com.alviren.loh.download.DownloadManager;
import com.alviren.loh.model2.DownWorkEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * WIFI连接监听广播
 */
public class WifiReceiver extends BroadcastReceiver {

    private static final String TAG = "wifiReceiver";

    /**
     * Created with the constructing thread's looper, so the delayed runnables below run on that
     * thread after onReceive has returned.
     */
    private Handler handler = new Handler();
    /**
     * Set only by the disconnect runnable and cleared by the reconnect runnable, so a connect
     * without an earlier disconnect on this instance does not restart anything.
     */
    private boolean wifiDisconnected=false;

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {
            //wifi信号强度变化时执行()
            Log.i(TAG, "wifi信号强度变化");
        }
        if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            //获取联网状态的NetWorkInfo对象
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            //获取的State对象则代表着连接成功与否等状态
            NetworkInfo.State state = networkInfo.getState();

            if (state.equals(NetworkInfo.State.DISCONNECTED)) {
                Log.i(TAG, "wifi断开");
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        wifiDisconnected =true;
                        DownloadManager.INSTANCE.pauseNoWifi();
                    }
                }, 300);
            } else if (networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                String ssid = wifiInfo.getSSID();
                Log.i(TAG, "连接到网络 " + ssid);

                // The one-second delay against the 300 ms pause delay means a quick disconnect
                // then connect still sees the flag set: the pause runs 300 ms after the
                // disconnect, the resume check 1000 ms after the connect.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(wifiDisconnected){
                            DownloadManager.INSTANCE.startAll();
                            wifiDisconnected=false;
                            // Posted with a null bean after the restart, so subscribers get no
                            // specific item.
                            EventBus.getDefault().post(new DownWorkEvent.QueuedDownBean(null));
                        }
                    }
                }, 1000);
            }

        }
        if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
            switch (wifiState) {
                case WifiManager.WIFI_STATE_DISABLED:
                    //系统关闭wifi
                    Log.i(TAG, "系统关闭wifi");
                    break;
                case WifiManager.WIFI_STATE_ENABLED:
                    //系统开启wifi
                    Log.i(TAG, "系统开启wifi");
                    break;
            }
        }
    }

}
