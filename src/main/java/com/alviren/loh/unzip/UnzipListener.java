package com.alviren.loh.unzip;

/**
 * Callbacks run on the thread that calls Unzipper.unzip; a cancelled run calls neither onSuccess
 * nor onFailure.
 */
public interface UnzipListener {
    // 成功
    void onSuccess();

    // 失败
    void onFailure();

    // 开始解压
    void onStart();

    // 进度回调[0 100]
    void onProgress(int progress);

    // 文件解压完成.
    void onFileDone(String fileName);
}
