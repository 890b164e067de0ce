// Stand-in for an unidentified outside library's entry class (shrunk name b.l.a.a_2). Its only caller
// is AppContextHolder.onCreate, which nothing in the app calls, and the calls (e().d(), e().h().a())
// tell no more than "the single instance, started once, then one part of it started"; so this keeps
// just that: a single instance that records the app context and its started parts.
package b.l.a;

import android.content.Context;

import app.core.AppContextHolder;

public final class a_2 {

    private static final a_2 INSTANCE = new a_2();

    private Context context;
    private final Part part = new Part();

    private a_2() {
    }

    /** getInstance() */
    public static a_2 e() {
        return INSTANCE;
    }

    /** init(): binds to the app context once */
    public synchronized void d() {
        if (context == null) {
            context = AppContextHolder.INSTANCE.getContext();
        }
    }

    /** The part started by AppContextHolder. */
    public Part h() {
        return part;
    }

    public static final class Part {
        private volatile boolean started;

        /** start() */
        public void a() {
            started = true;
        }
    }
}
