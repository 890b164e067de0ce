package lib.net.http.base.callback;

import lib.net.http.base.RequestException;

/** Receives the converted reply of a request, on the main thread. */
public interface RequestCallback<T> {
    void onError(RequestException e);

    void onSuccess(T response);
}
