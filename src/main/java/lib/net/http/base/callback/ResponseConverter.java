package lib.net.http.base.callback;

/** Turns the raw reply {@code R} into the result {@code T}; null means it could not. */
public interface ResponseConverter<T, R> {
    T convert(R raw);
}
