/*
 * Extracts a zip archive into targetDir on the calling thread, reporting start, each finished
 * file, integer percent progress and a final success or failure to an UnzipListener. The archive
 * is read twice: through ZipFile to sum entry sizes for the percentage base, then through
 * ZipInputStream to write files. Entry names can have oldPrefix replaced by newPrefix, and each
 * resolved path must stay inside targetDir. Thread interruption stops the work with neither
 * success nor failure reported.
 */
package com.alviren.loh.unzip;

import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class Unzipper {
    String zipPath;
    String targetDir;
    String oldPrefix;
    String newPrefix;
    UnzipListener listener;

    public Unzipper(String zipPath, String targetDir, String oldPrefix, String newPrefix, UnzipListener listener) {
        this.zipPath = zipPath;
        this.targetDir = targetDir;
        this.oldPrefix = oldPrefix;
        this.newPrefix = newPrefix;
        this.listener = listener;
    }

    /**
     * 获取压缩包中所有文件总大小
     *
     * @param path 压缩包路径
     */
    private long getZipTotalSize(String path) {

        // Sums uncompressed entry sizes; an archive that cannot be opened logs and yields 0.
        long sumLength = 0L;
        try (ZipFile zipFile = new ZipFile(path)) {

            Enumeration<? extends ZipEntry> en = zipFile.entries();
            while (en.hasMoreElements()) {
                ZipEntry zipEntry = en.nextElement();
                sumLength += zipEntry.getSize();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return sumLength;
    }

    /**
     * Canonical paths resolve .. and links, so an entry such as ../a.txt lands outside targetDir
     * and throws, which unzip turns into onFailure; the second condition accepts the target
     * directory itself.
     */
    private File resolveEntryFile(String entryName) throws IOException {
        File file = new File(targetDir + File.separator + entryName);
        String basePath = new File(targetDir + File.separator).getCanonicalPath();
        if (!basePath.endsWith(File.separator)) basePath += File.separator;
        String filePath = file.getCanonicalPath();
        if (!filePath.startsWith(basePath) && !(filePath + File.separator).equals(basePath)) {
            throw new IOException("Entry is outside of the target dir: " + entryName);
        }
        return file;
    }

    int lastProgress = 0;

    private void reportProgress(int progress, UnzipListener listener) {
        // Only strictly rising values below 100 are forwarded, so repeats are dropped and 100
        // never reaches onProgress; onSuccess marks completion.
        if (progress > lastProgress && progress < 100) {
            LogUtils.i("test", "解压进度 sumLength=" + progress);
            lastProgress = progress;
            listener.onProgress(lastProgress);
        }
    }

    public void unzip() {
        FileInputStream inputStream = null;
        ZipInputStream zipInputStream = null;
        FileOutputStream fileOutputStream = null;

        try {
            listener.onStart();

            // Captured once before any entry; an interrupt already set here suppresses onSuccess.
            boolean interrupt = Thread.currentThread().isInterrupted();
            boolean cancel = false;

            long sumLength = 0;
            long totalSize = getZipTotalSize(zipPath);

            inputStream = new FileInputStream(zipPath);
            zipInputStream = new ZipInputStream(inputStream);
            ZipEntry zEntry;
            boolean addPrefix = false;
            if (!TextUtils.isEmpty(oldPrefix) && !TextUtils.isEmpty(newPrefix)) addPrefix = true;

            while ((zEntry = zipInputStream.getNextEntry()) != null) {
                if (Thread.currentThread().isInterrupted()) {
                    cancel = true;
                    LogUtils.i("中断解压缩1");
                    break;
                }
                int readLen;

                String zFileName;
                if (addPrefix) {
                    // String.replace changes every occurrence, not only the leading one: with a/
                    // to b/, a/x/a/y becomes b/x/b/y.
                    zFileName = zEntry.getName().replace(oldPrefix, newPrefix);
                } else {
                    zFileName = zEntry.getName();
                }

                if (zEntry.isDirectory()) {
                    // Drops the trailing / of a directory entry name before resolving it.
                    zFileName = zFileName.substring(0, zFileName.length() - 1);
                    File file = resolveEntryFile(zFileName);
                    file.mkdirs();
                } else {
                    // The parent directory must already exist from an earlier directory entry, or
                    // createNewFile throws and the run fails.
                    File file = resolveEntryFile(zFileName);
                    //noinspection ResultOfMethodCallIgnored 上面创建目录时, 创建了文件夹, 所以这里创建文件.
                    file.createNewFile();
                    fileOutputStream = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    while ((readLen = zipInputStream.read(buffer)) != -1) {
                        if (Thread.currentThread().isInterrupted()) {
                            cancel = true;
                            LogUtils.i("中断解压缩2");
                            break;
                        }
                        sumLength += readLen;
                        // Bytes written so far over the summed sizes: 1024 of 2048 gives 50. A
                        // totalSize of 0 makes the division throw, ending in onFailure.
                        reportProgress((int) ((100 * sumLength) / totalSize), listener);

                        fileOutputStream.write(buffer, 0, readLen);
                        fileOutputStream.flush();
                    }

                    // Called even when an interrupt stopped the copy, so the named file may be
                    // partial.
                    listener.onFileDone(zFileName);
                    fileOutputStream.close();

                    if (cancel) break;
                }
            }

            if (!cancel && !interrupt) {
                listener.onSuccess();
                LogUtils.d("test", "unzip success");
            }
        } catch (Exception e) {
            listener.onFailure();

            e.printStackTrace();

            // 解压失败删除文件.
            File file = new File(zipPath);
            if (file.exists()) {
                file.delete();
            }
        } finally {
            try {
                if (inputStream != null) inputStream.close();
                if (zipInputStream != null) zipInputStream.close();
                if (fileOutputStream != null) fileOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
