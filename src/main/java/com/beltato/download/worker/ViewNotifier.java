/*
 * Listens for a view-notification broadcast carrying download info and forwards it to the
 * manager's onNotifyView when the manager holds that info. register must run before any broadcast
 * is delivered; it creates the receiver once and registers it on the manager's context, and
 * unregister removes it.
 */
package com.beltato.download.worker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.beltato.download.intf.DownloadManager;
import com.beltato.download.intf.Notifier;
import com.beltato.download.kernel.BaseDownloadInfo;

public abstract class ViewNotifier<T extends BaseDownloadInfo> implements Notifier<T> {

    private ViewReceiver receiver;
    private DownloadManager<T> manager;
    private Context context;

    public ViewNotifier(DownloadManager<T> manager) {
        this.manager = manager;
        context = manager.getContext();
    }

    private class ViewReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            handleNotification(context, intent);
        }
    }

    @Override
    public void register() {
        // Only broadcasts with this action reach handleNotification.
        IntentFilter intentFilter = new IntentFilter("com.beltato.core.download.BaseDownloadWorker.fw_notify_view_action");
        if (receiver == null) {
            receiver = new ViewReceiver();
        }
        context.registerReceiver(receiver, intentFilter);
    }

    @Override
    public void unregister() {
        // Skipped when register never created a receiver.
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }

    public ViewReceiver getReceiver() {
        return receiver;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void handleNotification(Context context, Intent intent) {
        // The extra is read as the base type, so the manager is used raw to accept it; exceptions
        // are printed, not propagated.
        BaseDownloadInfo info = intent.getParcelableExtra("fw_info_key");
        try {
            if (((DownloadManager) manager).contains(info)) {
                ((DownloadManager) manager).onNotifyView(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setReceiver(ViewReceiver receiver) {
        this.receiver = receiver;
    }
}
