/*
 * Callback subtype adding one hook that receives the OrderResponse of an order.
 */
package garvevex.human.listeners;

import garvevex.common.callbackutils.Callback;
import garvevex.human.api.order.OrderResponse;

public interface PlaceOrderCallback extends Callback{

    void onOrderPlaced(OrderResponse response);
    
}
