/*
 * Relays package added and removed broadcasts: each updates the stored game info with an installed
 * flag and then posts an AppInstallEvent with the same flag and package name on the default
 * EventBus.
 */
package com.alviren.loh.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.store.HomePreInfoManager;

import com.alviren.loh.model2.AppInstallEvent;

import org.greenrobot.eventbus.EventBus;

public class AppInstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            // The data string is a package: URI, so dropping its eight-character scheme prefix
            // leaves the bare name, e.g. package:com.foo becomes com.foo.
            String packageName = intent.getDataString().substring(8);
            HomePreInfoManager.INSTANCE.updateGameInfo(packageName,false);
            EventBus.getDefault().post(new AppInstallEvent(false, packageName));
        }

        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            String packageName = intent.getDataString().substring(8);
            HomePreInfoManager.INSTANCE.updateGameInfo(packageName,true);
            EventBus.getDefault().post(new AppInstallEvent(true, packageName));
        }
    }
}
