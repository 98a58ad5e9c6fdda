/*
 * Payable backed by an optional SpecialOffer: amount is the offer's amount and total is its
 * credit, and both are 0 while no offer is set. Completion needs no extra step, so startCompletion
 * reports success with a null result straight away.
 */
package garvevex.human.api.payable;

import android.app.Activity;

import java.io.Serializable;

import garvevex.human.api.payment.CompletePayableCallback;
import garvevex.human.api.payment.Payable;
import garvevex.human.api.response.specialreponseobjects.SpecialOffer;

public abstract class AbsSpecialOfferPayable extends Payable implements Serializable {

    SpecialOffer specialOffer = null;

    @Override
    public void startCompletion(Activity activity, CompletePayableCallback callback) {
        callback.onSuccess(null);//no further action is needed
    }

    public AbsSpecialOfferPayable() {

    }

    public void setSpecialOffer(SpecialOffer specialOffer) {
        this.specialOffer = specialOffer;
    }

    @Override
    public double getAmount() {
        return specialOffer == null ? 0 : specialOffer.amount;
    }

    @Override
    public double getTotal() {
        return specialOffer == null ? 0 : specialOffer.credit;//what the users get in account
    }
}
