/*
 * A plain mutable holder that DownloadTask reads on its worker thread.
 */
package base.common.kit.download;

/**
 * One file to download: from url into saveDir/fileName. Setting stop cancels a running download.
 */
public class DownloadInfo {
    private String url;
    private String saveDir;
    private String fileName;
    /**
     * This field is volatile so that a setStop(true) from another thread is seen by the copy loop.
     * The loop checks it after each read and then reports a cancel.
     */
    private volatile boolean stop;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSaveDir() {
        return saveDir;
    }

    public void setSaveDir(String saveDir) {
        this.saveDir = saveDir;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isStop() {
        return stop;
    }

    public void setStop(boolean stop) {
        this.stop = stop;
    }
}
