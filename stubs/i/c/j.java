// Stand-in for jdeferred's FailCallback as the app sees it (shrunk name i.c.j): hands on to
// org.jdeferred.FailCallback.
package i.c;

public interface j<F> extends org.jdeferred.FailCallback<F> {
}
