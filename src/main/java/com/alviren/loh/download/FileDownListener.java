package com.alviren.loh.download;

/**
 * 下载状态回调
 */
public interface FileDownListener {


    /**
     * dispatchProgress (install progress, onCode) and dispatchState (unzip progress, onProgress)
     * map -1 to onError, -2 to onPaused and 101 to onCompleteNotify / onComplete.
     */
    void onBegin(DownBean downBean);

    void onPending(DownBean downBean);

    void onConnected(DownBean downBean);

    //解压百分比
    void onProgress(int progress);

    //安装百分比
    void onCode(int code);

    void onProgressBean(DownBean downBean);

    void onPaused();

    void onCompleteNotify();

    void onError();

    void onWarn();

    void onComplete();

    void onRetry();

}
