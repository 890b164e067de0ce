// Stand-in for FileDownloader's FileDownloadLargeFileListener under its shrunk name b.m.a.h_2: the byte counts come as
// longs, n pending, o progress, m paused. The int forms (g, h, f) hand on to the long ones unless a subclass takes them.
package b.m.a;

public abstract class h_2 extends l {

    protected abstract void n(a_2 task, long soFarBytes, long totalBytes);

    protected abstract void o(a_2 task, long soFarBytes, long totalBytes);

    protected abstract void m(a_2 task, long soFarBytes, long totalBytes);

    @Override
    protected void g(a_2 task, int soFarBytes, int totalBytes) {
        n(task, soFarBytes, totalBytes);
    }

    @Override
    protected void h(a_2 task, int soFarBytes, int totalBytes) {
        o(task, soFarBytes, totalBytes);
    }

    @Override
    protected void f(a_2 task, int soFarBytes, int totalBytes) {
        m(task, soFarBytes, totalBytes);
    }
}
