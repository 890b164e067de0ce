/*
 * Lets the downloader get a Context, ask whether a download is held, and ask for a view refresh.
 */
package com.beltato.download.intf;

import android.content.Context;

import com.beltato.download.kernel.BaseDownloadInfo;

public interface DownloadManager<T extends BaseDownloadInfo> {

    Context getContext();

    boolean contains(T info);

    void onNotifyView(T info);
}
