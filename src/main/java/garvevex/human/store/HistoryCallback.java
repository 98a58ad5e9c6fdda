/*
 * Network callback for one history page: on success it marks the history invalidator refreshed,
 * stores the page in the cache, then hands it to the caller; on failure it only forwards the
 * error.
 */
package garvevex.human.store;

import garvevex.common.api.MtCallback;
import garvevex.common.api.error.MtException;
import garvevex.human.api.response.specialreponseobjects.GetTransactionResponse;
import garvevex.human.listeners.TransactionCallback;

/**
 * page is the page number, which becomes part of the cache key.
 */
final class HistoryCallback extends MtCallback<GetTransactionResponse> {
    final int page;
    final TransactionCallback callback;

    HistoryCallback(int page, TransactionCallback transactionCallback) {
        this.page = page;
        callback = transactionCallback;
    }

    @Override
    public void onFailure(MtException exception, boolean connectionError) {
        callback.onError(exception);
    }

    @Override
    public void onSuccess(GetTransactionResponse response) {
        CreditHistoryStore.invalidator.markRefreshed();
        // A null response is not cached but is still delivered to the caller.
        CreditHistoryStore.cacheHistory(response, page);
        callback.onTransaction(response);
    }
}
