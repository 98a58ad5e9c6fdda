/*
 * Adapts the network callback for a credit request to the caller's GetCreditCallback, passing the
 * response or the error straight through.
 */
package garvevex.human.store;

import garvevex.common.api.MtCallback;
import garvevex.common.api.error.MtException;
import garvevex.human.api.response.specialreponseobjects.CreditResponse;
import garvevex.human.listeners.GetCreditCallback;

class CreditCallback extends MtCallback<CreditResponse> {
    final CreditStore store;
    final GetCreditCallback callback;

    CreditCallback(CreditStore creditStore, GetCreditCallback getCreditCallback) {
        store = creditStore;
        callback = getCreditCallback;
    }

    @Override
    public void onFailure(MtException exception, boolean connectionError) {
        // The connectionError flag is dropped; the caller receives only the exception.
        callback.onError(exception);
    }

    @Override
    public void onSuccess(CreditResponse response) {
        callback.onSuccess(response);
    }
}
