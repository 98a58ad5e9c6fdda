package garvevex.common;

/**
 * An event carrying the id of a placed order, read through getOrderId.
 */
public class OrderPlacedEvent {

    String orderId;

    public OrderPlacedEvent(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }
}
