package app.core.data.remote.callback;

/**
 * Result of an asynchronous job. Callers report failures through onFailure or onError (one
 * leads to the other) and plain results through onResult, which is onSuccess.
 */
public interface ResultCallback<T> {
    void onSuccess(T result);

    default void onFailure(int code, String msg) {
        onError(code, msg);
    }

    default void onError(int code, String msg) {
    }

    default void onResult(T result) {
        onSuccess(result);
    }
}
