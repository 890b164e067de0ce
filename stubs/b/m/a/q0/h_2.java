// Stand-in for FileDownloader's FileDownloadUtils under its shrunk name b.m.a.q0.h_2. Hands on to the served
// FileDownloader 1.7.7: G getTempPath, E getStack.
package b.m.a.q0;

import com.liulishuo.filedownloader.util.FileDownloadUtils;

public class h_2 {

    private h_2() {
    }

    /** getTempPath: where a download to targetPath is written until it completes. */
    public static String G(String targetPath) {
        return FileDownloadUtils.getTempPath(targetPath);
    }

    /** getStack */
    public static String E(StackTraceElement[] stack, boolean printToLogcat) {
        return FileDownloadUtils.getStack(stack, printToLogcat);
    }
}
