/*
 * Callback subtype whose one added method receives a GetTransactionResponse; CreditActivity uses
 * it for history pages.
 */
package garvevex.human.listeners;

import garvevex.common.callbackutils.Callback;
import garvevex.human.api.response.specialreponseobjects.GetTransactionResponse;

public interface TransactionCallback extends Callback {
    void onTransaction(GetTransactionResponse response);
}
