/*
 * Gson type token used to read a saved OrderData back.
 */
package garvevex.human.store;

import com.google.gson.reflect.TypeToken;

import garvevex.human.api.order.Order.OrderData;

final class OrderTypeToken extends TypeToken<OrderData> {
}
