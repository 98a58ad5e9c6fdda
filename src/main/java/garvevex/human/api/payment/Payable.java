package garvevex.human.api.payment;

import android.app.Activity;
import android.view.View;

import java.io.Serializable;

/**
 * Something the user pays for on PendingPaymentActivity; it travels as the "payable" Intent extra.
 */
public abstract class Payable implements Serializable {

    /**
     * The price paid.
     */
    public abstract double getAmount();

    /**
     * The credits received.
     */
    public abstract double getTotal();

    public abstract View createView(Activity activity);

    /**
     * Runs once the payment is verified.
     */
    public abstract void startCompletion(Activity activity, CompletePayableCallback callback);
}
