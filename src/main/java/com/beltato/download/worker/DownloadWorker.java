/*
 * Downloads one URL into a file under a save directory, keeping partial data in a ".temp" file,
 * resuming it with an HTTP Range request, and renaming it to the target path once the stream ends.
 * start registers the worker with TaskRegistry under its task id and hands it to DownloadExecutor.
 * run records the executing thread and calls download, which reports every state only through the
 * abstract callbacks a subclass implements. pause and cancel set the shared action code and either
 * interrupt the running thread, leaving the loop to report the result, or, when not running,
 * remove the worker from the executor and report directly.
 */
package com.beltato.download.worker;

import com.beltato.download.kernel.BaseDownloadInfo;
import com.beltato.download.kernel.TaskRegistry;
import com.beltato.download.util.DownloadExecutor;
import com.beltato.download.util.DownloadUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class DownloadWorker<T extends BaseDownloadInfo> implements
        Runnable {

    /**
     * Normalized through DownloadUtil.formatUrl here and in setUrl; openConnection formats it once
     * more before use.
     */
    private String url;
    private String saveDir;
    private String fileName;
    /**
     * Absolute path of the finished file, built by prepareDir from saveDir and fileName; the
     * partial file is this path plus TEMP_SUFFIX.
     */
    private String targetPath;
    /**
     * Reset to 0 on each download; once connected it holds the full file size, the response
     * Content-Length plus the bytes already in the temp file.
     */
    private long totalBytes;

    public static final String TEMP_SUFFIX = ".temp";

    /**
     * Last percent reported by the read loop, updated at most once a second or when the final byte
     * arrives.
     */
    private int progress;
    // Requested action: 1 = pause, 2 = cancel, 3 = none
    private int action = 3;
    /**
     * Volatile so that pause and cancel, called from another thread, clear it and the download
     * loop sees it at its next check.
     */
    private volatile boolean running = false;
    /**
     * Null until run executes; pause and cancel interrupt it while running is true.
     */
    private volatile Thread runner;

    protected final T info;
    private final String taskId;

    /**
     * Order matters: saveDir and fileName must be assigned before prepareDir, which builds
     * targetPath from them.
     */
    public DownloadWorker(T info) {
        url = DownloadUtil.formatUrl(info.getUrl());
        saveDir = info.getSaveDir();
        fileName = info.getFileName();
        taskId = info.getTaskId();
        this.info = info;
        prepareDir(saveDir);
    }

    /**
     * Deletes the finished file, but keeps the temp file when TaskRegistry reports the task
     * resumable, so a later download resumes from its length.
     */
    private void deleteFiles() {
        File entity = new File(targetPath);
        if (entity.exists()) {
            entity.delete();
        }
        if (!TaskRegistry.isResumable(taskId)) {
            try {
                File temp = new File(targetPath + TEMP_SUFFIX);
                if (temp.exists()) {
                    temp.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected abstract void onStart(String taskId, long totalSize);

    protected abstract void onProgress(String taskId, long totalSize,
                                       long downloadSize, int percent);

    protected abstract void onPausing(String taskId);

    protected abstract void onPaused(String taskId);

    protected abstract void onCancelled(String taskId);

    protected abstract void onQueued(String taskId);

    protected abstract void onCancelling(String taskId);

    protected abstract void onComplete(String taskId, String url, long totalSize);

    protected abstract void onError(String taskId);

    /**
     * Returns an unconnected GET with 15 s connect and 30 s read timeouts; download adds the Range
     * header and connects.
     */
    private HttpURLConnection openConnection(String urlString) throws Exception {
        URL url = null;
        HttpURLConnection connection = null;
        String u = DownloadUtil.formatUrl(urlString);

        url = new URL(u);
        connection = (HttpURLConnection) url.openConnection();

        connection.setRequestMethod("GET");
        connection.setDoInput(true);
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);

        connection
                .setRequestProperty(
                        "Accept",
                        "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
        connection.setRequestProperty("Charset", "UTF-8");
        connection.setRequestProperty("Connection", "Keep-Alive");
        return connection;
    }

    private void download() {
        running = true;
        byte[] buffer = new byte[DownloadUtil.bufferSize];
        long downloadSize = 0;
        totalBytes = 0;

        // Without a target path there is nowhere to write, so the task fails at once.
        if (targetPath == null) {
            onError(taskId);
            return;
        }

        String tempPath = targetPath + TEMP_SUFFIX;

        boolean loop = true;
        int conCount = 0;

        InputStream is = null;
        HttpURLConnection connection = null;
        RandomAccessFile randomAccessFile = null;
        File entity = null;
        File temp = null;
        try {
            entity = new File(targetPath);
            // An existing target is treated as already complete and reported with its length, with
            // no request made.
            if (entity.exists()) {
                onComplete(taskId, targetPath, entity.length());
                return;
            }

            temp = new File(tempPath);
            if (!temp.exists()) {
                temp.createNewFile();
            }
            // breakpointTransmitted means that data has been downloaded before
            long breakpointTransmitted = 0;
            // The temp length is the resume offset: with 4096 bytes on disk the request asks
            // "bytes=4096-" and onStart receives 4096.
            breakpointTransmitted = temp.length();
            downloadSize = breakpointTransmitted;
            onStart(taskId, downloadSize);
            // At most 3 attempts. Each failure increments conCount, then pauses 2 seconds.
            while (loop && conCount < 3) {
                // 检测是否已经停止了
                if (!running || Thread.interrupted()) {
                    // Stop check before each attempt: pause keeps the temp file for a later
                    // resume, while cancel deletes it.
                    if (action == 1) {
                        onPaused(taskId);
                    } else if (action == 2) {
                        if (temp.exists()) {
                            temp.delete();
                        }
                        onCancelled(taskId);
                    }
                    break;
                }
                try {
                    // Opened per attempt and closed in the inner finally, so a retry reopens it.
                    randomAccessFile = new RandomAccessFile(tempPath, "rw");
                    connection = openConnection(url);
                    connection.setRequestProperty("Range", "bytes="
                            + breakpointTransmitted + "-");

                    connection.connect();
                    // A server that ignores the Range header answers 200 with the whole file, so
                    // the temp file starts again from zero.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        breakpointTransmitted = 0;
                        downloadSize = 0;
                        randomAccessFile.setLength(0);
                    }
                    // For a ranged request, Content-Length is the remaining byte count.
                    // getContentLengthLong returns -1 when the length is unknown.
                    long contentLength = connection.getContentLengthLong();
                    totalBytes = contentLength;
                    // -1 means the length is unknown, handled as an error
                    if (contentLength == -1) {
                        onError(taskId);
                        return;
                    } else {
                        //当contentLength == 0的时候,说明这个文件已经下载完成了
                        if (contentLength == 0) {
                            moveToTarget(temp, targetPath);
                            onComplete(taskId, targetPath, breakpointTransmitted);
                            return;
                        }
                    }
                    // Example: 4096 bytes on disk and Content-Length 6000 give totalBytes 10096
                    // and a first percent of 4096*100/10096 = 40.
                    totalBytes += breakpointTransmitted;
                    onProgress(taskId, totalBytes, downloadSize,
                            (int) (downloadSize * 100 / totalBytes));
                    // Writing starts at the resume offset; after a 200 response the offset is 0
                    // and the file was truncated.
                    randomAccessFile.seek(breakpointTransmitted);
                    is = connection.getInputStream();
                    long lastTime = System.currentTimeMillis();
                    while (true) {
                        int count = is.read(buffer);
                        // End of stream means all bytes arrived, so the temp file is renamed and
                        // completion reported with the full size.
                        if (count == -1) {
                            moveToTarget(temp, targetPath);
                            onComplete(taskId, targetPath, totalBytes);
                            break;
                        }
                        // Checked after each read but before writing, so the chunk just read is
                        // dropped and the temp length still equals the bytes written.
                        if (!running || Thread.interrupted()) {
                            if (action == 1) {//pause
                                onPaused(taskId);
                                return;
                            } else if (action == 2) {//cancel
                                if (temp.exists()) {
                                    temp.delete();
                                }
                                onCancelled(taskId);
                            }
                            return;
                        }
                        // write to RandomAccessFile object
                        randomAccessFile.write(buffer, 0, count);

                        downloadSize += count;
                        // Throttles callbacks to once per second, plus one when downloadSize
                        // reaches totalBytes.
                        if (System.currentTimeMillis() - lastTime >= 1000L || downloadSize == totalBytes) {
                            progress = (int) (downloadSize * 100 / totalBytes);
                            onProgress(taskId, totalBytes, downloadSize, progress);
                            lastTime = System.currentTimeMillis();
                        }

                    }
                    // Reached only after a normal end of stream, so no further attempt is made.
                    loop = false;
                } catch (Exception e) {
                    // A failed attempt reports onError even when a retry follows; the retry sends
                    // the same offset as before and overwrites from there.
                    e.printStackTrace();
                    // 重新下载
                    conCount++;
                    loop = true;
                    try {
                        Thread.sleep(2000);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    onError(taskId);
                } finally {
                    // Runs on every exit from the attempt, including the returns inside it,
                    // releasing the stream, connection and file.
                    try {
                        if (is != null) {
                            is.close();
                            is = null;
                        }
                        if (connection != null) {
                            connection.disconnect();
                        }
                        if (randomAccessFile != null) {
                            randomAccessFile.close();
                            randomAccessFile = null;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                Thread.yield();

            }
            // Cleared after the loop ends by break or exhausted attempts; returns inside the loop
            // skip this line.
            running = false;

        } catch (Exception e) {
            // Catches failures outside an attempt, such as creating the temp file.
            e.printStackTrace();
            onError(taskId);
            return;
        } finally {
            try {
                if (randomAccessFile != null) {
                    randomAccessFile.close();
                    randomAccessFile = null;
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    public static String fileNameOf(String url) {
        int start = url.lastIndexOf("/") + 1;
        try {
            return url.substring(start);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Leaves an existing target untouched; otherwise renames the temp file onto it.
     */
    private void moveToTarget(File entity, String targetPath) {
        File f = new File(targetPath);
        if (!f.exists()) {
            entity.renameTo(f);
        }
    }

    /**
     * 取消
     */
    public final boolean cancel() {
        // The action code is set before the interrupt so the loop reports a cancel rather than a
        // pause; returns true in every case.
        onCancelling(taskId);
        action = 2;
        if (running) {
            // The running download loop stops itself and reports the cancellation
            runner.interrupt();
            running = false;
        } else {
            // Not running means queued or idle, so the worker is dequeued, its files removed and
            // the cancel reported here.
            DownloadExecutor.remove(this);
            deleteFiles();
            onCancelled(taskId);
        }
        return true;
    }

    public T getInfo() {
        return info;
    }

    public int getProgress() {
        return progress;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public String getUrl() {
        return url;
    }

    protected void prepareDir(String saveDir) {
        File file = new File(saveDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        // Uses the field saveDir rather than the parameter.
        this.targetPath = new File(this.saveDir, fileName).getAbsolutePath();

    }

    public final boolean pause() {
        // Same flow as cancel with action 1; the temp file is never deleted, so a restart resumes
        // from it.
        onPausing(taskId);
        action = 1;
        if (running) {//正在运行，外部暂停
            runner.interrupt();
            running = false;
        } else {//直接暂停
            DownloadExecutor.remove(this);
            onPaused(taskId);
        }
        return true;
    }

    @Override
    public void run() {
        // Stored first so pause and cancel can interrupt this thread during download.
        runner = Thread.currentThread();
        download();
    }

    public synchronized boolean start() {
        // When TaskRegistry refuses the id, nothing is queued and false is returned.
        if (TaskRegistry.addTask(taskId, this)) {
            onQueued(taskId);
            DownloadExecutor.execute(this);
        } else {
            return false;
        }
        return true;
    }

    public void setUrl(String url) {
        this.url = DownloadUtil.formatUrl(url);
    }

    public void setFileName(String fileName) {
        // Only the field changes; targetPath, built in prepareDir, is not recomputed.
        this.fileName = fileName;
    }
}
