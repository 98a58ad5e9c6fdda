package garvevex.common.callbackutils;

import garvevex.common.api.error.MtException;

/**
 * Base of the app's result callbacks: every operation can fail with an MtException.
 */
public interface Callback {
    void onError(MtException e);
}
