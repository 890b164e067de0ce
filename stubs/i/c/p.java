// Stand-in for jdeferred-android's promise (shrunk name i.c.p): wraps an org.jdeferred.Promise and
// runs the done / fail callbacks on the main thread.
package i.c;

import android.os.Handler;
import android.os.Looper;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;

public class p<D, F, P> {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Promise<D, F, P> promise;

    public p(Promise<D, F, P> promise) {
        this.promise = promise;
    }

    /** done(DoneCallback) */
    public p<D, F, P> n(final g_2<D> callback) {
        promise.done(new DoneCallback<D>() {
            @Override
            public void onDone(final D result) {
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onDone(result);
                    }
                });
            }
        });
        return this;
    }

    /** then(DoneCallback) */
    public p<D, F, P> then(g_2<D> callback) {
        return n(callback);
    }

    /** fail(FailCallback) */
    public p<D, F, P> j(final j<F> callback) {
        promise.fail(new FailCallback<F>() {
            @Override
            public void onFail(final F result) {
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFail(result);
                    }
                });
            }
        });
        return this;
    }

    private static void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MAIN.post(r);
        }
    }
}
