package garvevex.common.callbackutils;

/**
 * A callback that receives a result of type T on success.
 */
public interface TCallback<T> extends Callback {
    void onSuccess(T result);
}
