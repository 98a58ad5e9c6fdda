package garvevex.machine.api.bing;

/**
 * Result of a request to a translator service: the result, or the failure to reach it.
 */
public interface NetworkRequestListener<T> {
    void onSuccess(T result);

    void onError(Exception e);
}
