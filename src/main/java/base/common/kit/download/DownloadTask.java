/*
 * A run opens one connection, writes the body into the temp file through a RandomAccessFile and
 * renames the temp file to the target when it is done. Progress, cancel, failure and completion
 * are all posted to mainHandler instead of being called on the worker thread. The finally block
 * closes the streams and disconnects on every path.
 */
package base.common.kit.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import lib.net.http.NetClient;

/**
 * Downloads DownloadInfo's url over HTTP into saveDir/fileName, through a ".tmp" file that a later
 * run continues with a Range request. Progress and the outcome reach the listener on the main
 * thread.
 */
public class DownloadTask implements Runnable {
    private static final String TEMP_SUFFIX = ".tmp";
    private static final int BUFFER_SIZE = 8192;

    private final Context context;
    private final DownloadInfo info;
    private final DownloadListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DownloadTask(Context context, DownloadInfo info, DownloadListener listener) {
        this.context = context;
        this.info = info;
        this.listener = listener;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        InputStream in = null;
        RandomAccessFile out = null;
        try {
            File dir = new File(info.getSaveDir());
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File target = new File(dir, info.getFileName());
            File temp = new File(dir, info.getFileName() + TEMP_SUFFIX);
            // The temp file's size is the point to resume from. Without a temp file this is zero,
            // and no Range header is sent.
            long done = temp.exists() ? temp.length() : 0;

            connection = (HttpURLConnection) new URL(NetClient.rewrite(info.getUrl())).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("GET");
            if (done > 0) {
                connection.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = connection.getResponseCode();
            // A 416 with a resume point means the range starts at or past the end, which is taken
            // to mean the temp file is already whole. progress(done, done, 0) then reports 100
            // percent.
            if (code == 416 && done > 0) {
                // the temp file already holds the whole file
                if (target.exists()) {
                    target.delete();
                }
                if (temp.renameTo(target)) {
                    progress(done, done, 0);
                    mainHandler.post(() -> listener.onDownloadComplete(info));
                } else {
                    failed("rename failed");
                }
                return;
            }
            if (code == HttpURLConnection.HTTP_OK) {
                // the server sends the whole file: start over
                done = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                // Any other code fails and leaves the temp file as it is. This includes a 416 when
                // there was no resume point.
                failed("HTTP " + code);
                return;
            }
            long length = connection.getContentLengthLong();
            // For example, 4000 bytes already held plus a Content-Length of 6000 for the rest
            // gives 10000. An unknown length gives -1, so progress shows 0 percent and the
            // completeness check is skipped.
            long total = length < 0 ? -1 : done + length;

            out = new RandomAccessFile(temp, "rw");
            // setLength trims the file to done. After a 200, done is 0, so any old partial file is
            // emptied before the whole body is written from the start.
            out.setLength(done);
            out.seek(done);
            in = connection.getInputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            long lastTime = SystemClock.elapsedRealtime();
            long lastBytes = done;
            int read;
            while ((read = in.read(buffer)) != -1) {
                // The stop flag is only seen once a read returns. The chunk just read is dropped
                // and the temp file keeps what was written, so a later run resumes from there.
                if (info.isStop()) {
                    canceled();
                    return;
                }
                out.write(buffer, 0, read);
                done += read;
                long now = SystemClock.elapsedRealtime();
                // Progress is posted about every 300 ms at most. For example, 153600 bytes in 300
                // ms is 150 KB / 0.3 s = 500 KB/s.
                if (now - lastTime >= 300) {
                    double speed = (done - lastBytes) / 1024.0 / ((now - lastTime) / 1000.0);
                    progress(total, done, speed);
                    lastTime = now;
                    lastBytes = done;
                }
            }
            // The file is closed and nulled before the rename so that finally does not close it
            // again.
            out.close();
            out = null;
            // A body shorter than the announced length fails but keeps the temp file, so the next
            // run continues with a Range request.
            if (total > 0 && done < total) {
                failed("incomplete " + done + "/" + total);
                return;
            }
            // Any old target is deleted first so that the temp file can take its name.
            if (target.exists()) {
                target.delete();
            }
            if (!temp.renameTo(target)) {
                failed("rename failed");
                return;
            }
            progress(done, done, 0);
            mainHandler.post(() -> listener.onDownloadComplete(info));
        } catch (Exception e) {
            e.printStackTrace();
            // getMessage may be null, and String.valueOf turns that into the text "null".
            failed(String.valueOf(e.getMessage()));
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void progress(long total, long done, double speed) {
        // done * 100 is computed as a long, so large files do not overflow. For example, 2500 of
        // 10000 bytes gives 25, and an unknown total gives 0.
        int percent = total > 0 ? (int) (done * 100 / total) : 0;
        mainHandler.post(() -> listener.updateProgress(100, percent, speed, info));
    }

    private void canceled() {
        mainHandler.post(() -> listener.onDownloadCanceled(info));
    }

    private void failed(String message) {
        mainHandler.post(() -> listener.onDownloadFailed(info, message));
    }
}
