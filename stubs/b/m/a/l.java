// Stand-in for FileDownloader's FileDownloadListener under its shrunk name b.m.a.l. It is a served FileDownloader 1.7.7
// listener: each callback of the library is handed on to the shrunk method with the task wrapped as b.m.a.a_2.
// e isInvalid, g pending, c connected, h progress, a blockComplete, i retry, b completed, f paused, d error, k warn.
package b.m.a;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;

public abstract class l extends FileDownloadListener {

    public l() {
        super();
    }

    protected boolean e() {
        return super.isInvalid();
    }

    protected abstract void g(a_2 task, int soFarBytes, int totalBytes);

    protected void c(a_2 task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
    }

    protected abstract void h(a_2 task, int soFarBytes, int totalBytes);

    protected void a(a_2 task) throws Throwable {
    }

    protected void i(a_2 task, Throwable ex, int retryingTimes, int soFarBytes) {
    }

    protected abstract void b(a_2 task);

    protected abstract void f(a_2 task, int soFarBytes, int totalBytes);

    protected abstract void d(a_2 task, Throwable e);

    protected abstract void k(a_2 task);

    @Override
    protected boolean isInvalid() {
        return e();
    }

    @Override
    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        g(new a_2(task), soFarBytes, totalBytes);
    }

    @Override
    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
        c(new a_2(task), etag, isContinue, soFarBytes, totalBytes);
    }

    @Override
    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        h(new a_2(task), soFarBytes, totalBytes);
    }

    @Override
    protected void blockComplete(BaseDownloadTask task) throws Throwable {
        a(new a_2(task));
    }

    @Override
    protected void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {
        i(new a_2(task), ex, retryingTimes, soFarBytes);
    }

    @Override
    protected void completed(BaseDownloadTask task) {
        b(new a_2(task));
    }

    @Override
    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        f(new a_2(task), soFarBytes, totalBytes);
    }

    @Override
    protected void error(BaseDownloadTask task, Throwable e) {
        d(new a_2(task), e);
    }

    @Override
    protected void warn(BaseDownloadTask task) {
        k(new a_2(task));
    }
}
