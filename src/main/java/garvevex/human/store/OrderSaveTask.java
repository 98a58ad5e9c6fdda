/*
 * Runnable that writes an order to StringStore under "latestorder" plus its category, e.g.
 * latestorderfile, off the calling thread.
 */
package garvevex.human.store;

import garvevex.common.storage.StringStore;
import garvevex.human.api.order.Order.OrderData;

final class OrderSaveTask implements Runnable {
    final String type;
    final OrderData order;

    OrderSaveTask(String type, OrderData order) {
        this.type = type;
        this.order = order;
    }

    @Override
    public void run() {
        StringStore.putObject("latestorder" + type, order);
    }
}
