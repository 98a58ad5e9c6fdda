/*
 * Payable priced from a PlaceOrderDetails: amount and total are both the order's price, so
 * placeOrderDetails must be non-null before either is read.
 */
package garvevex.human.api.payable;

import java.io.Serializable;

import garvevex.human.api.payment.Payable;

public abstract class AbsOrderPayable extends Payable implements Serializable {

    public PlaceOrderDetails placeOrderDetails;


    public AbsOrderPayable(PlaceOrderDetails placeOrderDetails) {

        this.placeOrderDetails = placeOrderDetails;
    }

    @Override
    public double getAmount() {
        return placeOrderDetails.price;
    }

    @Override
    public double getTotal() {
        return getAmount();
    }
}
