// Stand-in for FileDownloader's BaseDownloadTask under its shrunk name b.m.a.a_2 (a_3 is BaseDownloadTask.FinishListener).
// Hands on to the served FileDownloader 1.7.7 task it wraps: t setPath, r0 setListener, P addFinishListener, start,
// getId, getTag, h isReusedOldFile, a getStatus.
package b.m.a;

import com.liulishuo.filedownloader.BaseDownloadTask;

public class a_2 {

    /** BaseDownloadTask.FinishListener: a(task) is over(task). */
    public interface a_3 {
        void a(a_2 task);
    }

    private final BaseDownloadTask task;

    a_2(BaseDownloadTask task) {
        this.task = task;
    }

    /** setPath */
    public a_2 t(String path) {
        task.setPath(path);
        return this;
    }

    /** setListener */
    public a_2 r0(l listener) {
        task.setListener(listener);
        return this;
    }

    /** addFinishListener */
    public a_2 P(final a_3 finishListener) {
        task.addFinishListener(new BaseDownloadTask.FinishListener() {
            @Override
            public void over(BaseDownloadTask t) {
                finishListener.a(new a_2(t));
            }
        });
        return this;
    }

    public int start() {
        return task.start();
    }

    public int getId() {
        return task.getId();
    }

    public Object getTag() {
        return task.getTag();
    }

    /** isReusedOldFile */
    public boolean h() {
        return task.isReusedOldFile();
    }

    /** getStatus (FileDownloadStatus: -1 error, -2 paused, -3 completed, ...) */
    public byte a() {
        return task.getStatus();
    }
}
