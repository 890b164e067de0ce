package com.alviren.loh.ui.widget.stateview.listener;

/**
 * The actions of a download-state button, one per state its tap leads to: start the download
 * (onLoading), pause it (onContent), resume it behind the Wi-Fi gate (onError), install the
 * downloaded file (onEmpty), launch the installed game (onRetry). Not the same contract as
 * ui.widget.listener.StateListener (onStart/onStop of the manage popup).
 */
public interface StateListener {
    void onLoading();

    void onContent();

    void onError();

    void onEmpty();

    void onRetry();
}
