// Stand-in for jdeferred's DoneCallback as the app sees it (shrunk name i.c.g_2): hands on to
// org.jdeferred.DoneCallback.
package i.c;

public interface g_2<D> extends org.jdeferred.DoneCallback<D> {
}
