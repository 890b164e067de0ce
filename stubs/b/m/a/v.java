// Stand-in for FileDownloader's FileDownloader under its shrunk name b.m.a.v. Hands on to the served FileDownloader
// 1.7.7 (set up by com.alviren.loh.App): i getImpl, f create (the URL goes through
// lib.net.http.NetClient.rewrite), x pause(listener) and pause(id), d clear(id, path).
package b.m.a;

import com.liulishuo.filedownloader.FileDownloader;

import lib.net.http.NetClient;

public class v {

    private static final v INSTANCE = new v();

    private v() {
    }

    /** FileDownloader.getImpl() */
    public static v i() {
        return INSTANCE;
    }

    /** create(url) */
    public a_2 f(String url) {
        return new a_2(FileDownloader.getImpl().create(NetClient.rewrite(url)));
    }

    /** pause(listener): pauses every task running with listener. */
    public void x(l listener) {
        FileDownloader.getImpl().pause(listener);
    }

    /** pause(id): pauses the task with this id. */
    public void x(int id) {
        FileDownloader.getImpl().pause(id);
    }

    /** clear(id, targetFilePath): drops the task's record and its temp file. */
    public boolean d(int id, String targetFilePath) {
        return FileDownloader.getImpl().clear(id, targetFilePath);
    }
}
