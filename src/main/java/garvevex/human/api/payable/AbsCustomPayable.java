/*
 * Payable whose charge and delivered credit are set separately: getAmount returns price and
 * getTotal returns credit, and both stay 0 until set.
 */
package garvevex.human.api.payable;

import java.io.Serializable;

import garvevex.human.api.payment.Payable;

public abstract class AbsCustomPayable extends Payable implements Serializable {

    double price = 0;

    double credit = 0;

    public double getCredit() {
        return credit;
    }

    public void setCredit(double credit) {
        this.credit = credit;
    }

    @Override
    public double getAmount() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    @Override
    public double getTotal() {
        return getCredit();//what the users get in account
    }
}
