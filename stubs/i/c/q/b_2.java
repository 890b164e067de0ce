// Stand-in for jdeferred-android's AndroidDeferredManager (shrunk name i.c.q.b_2): runs work on
// jdeferred's DefaultDeferredManager (a background thread pool) and gives back a promise whose
// done / fail callbacks run on the main thread.
package i.c.q;

import java.util.concurrent.Callable;

import org.jdeferred.impl.DefaultDeferredManager;

import i.c.p;

public class b_2 {

    private final DefaultDeferredManager manager = new DefaultDeferredManager();

    /** when(Callable): done gets the value it returns, fail what it throws */
    public <D> p<D, Throwable, Void> runAsync(Callable<D> task) {
        return new p<>(manager.when(task));
    }

    /** when(Runnable): done gets null */
    public p<Void, Throwable, Void> runAsync(Runnable task) {
        return new p<>(manager.when(task));
    }

    /** when(Callable) */
    public <D> p<D, Throwable, Void> g(Callable<D> task) {
        return runAsync(task);
    }

    /** when(Runnable) */
    public p<Void, Throwable, Void> f(Runnable task) {
        return runAsync(task);
    }

    /** when(Runnable), no callbacks wanted */
    public p<Void, Throwable, Void> runInBackground(Runnable task) {
        return runAsync(task);
    }
}
