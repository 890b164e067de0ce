package com.alviren.loh.download;

/**
 * 下载状态回调
 */
public interface FileDownListener {


    /**
     * dispatchProgress and dispatchState map -1 to Error, 101 to Done and -2 to Stopped.
     */
    void onProgressError();

    void onProgressDone();

    void onStateStopped();

    //百分比
    void onProgress(int percent);

    void onState(int time);


    void onBegin(DownBean downBean);

    void onConnect(DownBean downBean);

    void onStateDone();

    void onWarn(DownBean downBean);

    void onStateError();

    void onPause(DownBean downBean);

    void onProgressStopped();

}
