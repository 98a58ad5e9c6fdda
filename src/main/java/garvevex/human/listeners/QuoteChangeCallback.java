/*
 * Callback subtype reporting a total amount, a total time and a word count, plus an
 * Order.CanPlaceOrder value.
 */
package garvevex.human.listeners;

import garvevex.common.callbackutils.Callback;
import garvevex.human.api.order.Order;

public interface QuoteChangeCallback extends Callback {
    void onQuoteChanged(double totalAmount, long totalTime, float words);
    void onCanPlaceOrder(Order.CanPlaceOrder type);
}
