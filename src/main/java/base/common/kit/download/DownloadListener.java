package base.common.kit.download;

/**
 * Called on the main thread.
 */
public interface DownloadListener {

    /**
     * @param max      100
     * @param progress percent done
     * @param speed    KB/s
     */
    void updateProgress(int max, int progress, double speed, DownloadInfo info);

    void onDownloadCanceled(DownloadInfo info);

    void onDownloadComplete(DownloadInfo info);

    void onDownloadFailed(DownloadInfo info, String responseInfo);
}
