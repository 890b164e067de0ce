/*
 * Relays a successful ResultCallback result to the DownManagementFragment it was built with, which
 * then refreshes its delete text.
 */
package com.alviren.loh.ui.fragment;

import app.core.data.remote.callback.ResultCallback;

class DownManagementListener implements ResultCallback {
    final DownManagementFragment downFragment;

    DownManagementListener(DownManagementFragment downFragment) {
        this.downFragment = downFragment;
    }

    @Override
    public void onError(int code, String message) {
    }

    @Override
    public void onSuccess(Object result) {
        downFragment.refreshDeleteText();
    }
}
