package garvevex.human.api.payment;

import garvevex.common.callbackutils.TCallback;

/**
 * The result of Payable.startCompletion.
 */
public interface CompletePayableCallback extends TCallback<Object> {
}
