package com.alviren.loh.download;

import com.liulishuo.filedownloader.stream.FileDownloadOutputStream;
import com.liulishuo.filedownloader.util.FileDownloadHelper;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * How FileDownloader writes the download files (set up in App): straight into the file, no buffer. FileDownloader's
 * own stream keeps up to 8 KB in a buffer that its task record already counts as downloaded; a paused task's thread
 * that is still waiting on the network writes that buffer out only when it wakes. Started again before then, the
 * download goes on from the count, and the finished file holds zeros where the buffer was. Unbuffered, every byte
 * counted is in the file.
 */
public class DownloadFileStream implements FileDownloadOutputStream {

    private final RandomAccessFile file;

    private DownloadFileStream(File path) throws IOException {
        file = new RandomAccessFile(path, "rw");
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        file.write(b, off, len);
    }

    @Override
    public void flushAndSync() throws IOException {
        file.getFD().sync();
    }

    @Override
    public void close() throws IOException {
        file.close();
    }

    @Override
    public void seek(long offset) throws IOException {
        file.seek(offset);
    }

    @Override
    public void setLength(long newLength) throws IOException {
        file.setLength(newLength);
    }

    /** FileDownloader's OutputStreamCreator for it. */
    public static class Creator implements FileDownloadHelper.OutputStreamCreator {
        @Override
        public FileDownloadOutputStream create(File file) throws IOException {
            return new DownloadFileStream(file);
        }

        @Override
        public boolean supportSeek() {
            return true;
        }
    }
}
