/*
 * TCallback bound to CreditResponse; CreditActivity implements it for the balance.
 */
package garvevex.human.listeners;

import garvevex.common.callbackutils.TCallback;
import garvevex.human.api.response.specialreponseobjects.CreditResponse;

public interface GetCreditCallback extends TCallback<CreditResponse> {
}
