package unnamed;

/**
 * Receives the outcome of a server call on the main thread. The result is null when no HTTP
 * answer came.
 */
public interface ApiCallback<T> {

    void onCompleted(Exception e, T result);
}
