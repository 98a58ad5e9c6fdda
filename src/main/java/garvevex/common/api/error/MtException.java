/*
 * Maps Retrofit failures into a small exception hierarchy so callers can tell network, server and
 * OAuth failures apart. fromRetrofitError picks the exception from the RetrofitError kind and, for
 * HTTP errors, from the parsed response body. toErrorType turns an exception back into an
 * ErrorType. Because these are IOExceptions, they can also be thrown from OkHttp interceptors.
 */
package garvevex.common.api.error;

import java.io.IOException;

import garvevex.common.AppProvider;
import garvevex.common.LogUtil;
import garvevex.common.engine.R;

import retrofit.RetrofitError;

public class MtException extends IOException {
    public enum ErrorType {
        NETWORK,
        MTSERVER,
        OAUTH,
        NONE;

        @Override
        public String toString() {
            return this.name() + " error";
        }
    }

    /**
     * Checks the exception itself, and for OAuthError also its direct cause, which covers an
     * OAuthError wrapped by another exception; anything else gives NONE.
     */
    public static ErrorType toErrorType(Exception e) {
        ErrorType type = ErrorType.NONE;
        if (e instanceof NetworkError)
            type = ErrorType.NETWORK;
        else if (e instanceof MtServerError)
            type = ErrorType.MTSERVER;
        else if (e instanceof OAuthError || (e.getCause() != null && e.getCause() instanceof OAuthError))
            type = ErrorType.OAUTH;

        return type;
    }

    public MtException(Exception e) {
        super(e);
    }

    public MtException(String message) {
        super(message);
    }

    public static MtException fromRetrofitError(RetrofitError retrofitError) {
        LogUtil.logException(retrofitError);
        MtException mtException;
        if (retrofitError.getKind() == RetrofitError.Kind.HTTP) {
            // the generic server error body is tried first, then the body matching the status code
            try {
                // If the body parses as MtServerError it is used whatever the status; if parsing
                // throws, the status-based attempt below runs instead.
                mtException = (MtServerError) retrofitError.getBodyAs(MtServerError.class);
            } catch (Exception ignored) {
                try {
                    switch (retrofitError.getResponse().getStatus()) {
                        case 400:
                            mtException = (OAuthError) retrofitError.getBodyAs(OAuthError.class);
                            break;
                        case 401:
                            mtException = (OAuthError) retrofitError.getBodyAs(OAuthError.class);
                            break;
                        case 500:
                            mtException = (MtServerError) retrofitError.getBodyAs(MtServerError.class);
                            break;
                        default:
                            mtException = new MtException("Http error");
                            break;
                    }
                } catch (Exception e) {
                    LogUtil.logException(e);
                    // A body that cannot be parsed for its status, or one that parses to null,
                    // ends as "Unexpected server response".
                    mtException = null;
                }
            }
            if (mtException == null)
                mtException = new MtException("Unexpected server response");
        } else if (retrofitError.getKind() == RetrofitError.Kind.NETWORK) {
            // An OAuthError thrown by the interceptors or the authenticator is an IOException,
            // which Retrofit reports as a network error; checking the cause separates it from a
            // real connection failure.
            if (retrofitError.getCause() != null && retrofitError.getCause() instanceof OAuthError) {
                mtException = new OAuthError("Need Login");
            } else mtException = new NetworkError("Network Error");
        } else if (retrofitError.getKind() == RetrofitError.Kind.CONVERSION) {
            mtException = new MtException(AppProvider.getString2(R.string.conversion_error));
        } else {
            mtException = new MtException(AppProvider.getString2(R.string.unknown_error));
        }
        return mtException;
    }
}
