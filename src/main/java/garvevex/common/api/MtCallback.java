/*
 * Adapts Retrofit's Callback to two hooks: success passes only the body on, and failure logs the
 * error, converts it to MtException and flags network failures.
 */
package garvevex.common.api;

import garvevex.common.LogUtil;
import garvevex.common.api.error.MtException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class MtCallback<V> implements Callback<V> {

    public abstract void onSuccess(V object);

    public abstract void onFailure(MtException error, boolean connectionError);

    @Override
    public void failure(RetrofitError error) {
        LogUtil.logErrorWithThrowable("MTCallback", "", error);
        final MtException mtException = MtException.fromRetrofitError(error);
        // I/O failures such as no connection have kind NETWORK and give true; an HTTP error status
        // gives false.
        final boolean isConnectionError = error.getKind() == RetrofitError.Kind.NETWORK;
        onFailure(mtException, isConnectionError);
    }

    @Override
    public void success(V object, Response response) {
        onSuccess(object);
    }
}
