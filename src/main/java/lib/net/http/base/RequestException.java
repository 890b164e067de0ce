package lib.net.http.base;

/**
 * A failed request: the HTTP status (or -1 when the call itself failed, -2 when the reply could
 * not be converted), the name of the exception class behind it, and its message.
 */
public class RequestException extends Exception {
    public final int errorCode;
    public final String classErrorName;

    public RequestException(int errorCode, String classErrorName, String message) {
        super(message);
        this.errorCode = errorCode;
        this.classErrorName = classErrorName;
    }
}
