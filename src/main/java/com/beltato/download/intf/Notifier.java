/*
 * A notifier that can be registered and unregistered.
 */
package com.beltato.download.intf;

import com.beltato.download.kernel.BaseDownloadInfo;

public interface Notifier<T extends BaseDownloadInfo> {

    void register();

    void unregister();
}
