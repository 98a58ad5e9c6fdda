/*
 * Describes a payment for a chosen special offer. Its summary view is the shared payment info
 * layout with no fields filled in. Completing it opens the purchase success screen with this
 * object and then reports success with no response.
 */
package garvevex.human.mtclientui.buycredit;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.marstranslation.free.R;

import java.io.Serializable;

import garvevex.human.api.payable.AbsSpecialOfferPayable;
import garvevex.human.api.payment.CompletePayableCallback;

public class SpecialOfferPayable extends AbsSpecialOfferPayable implements Serializable {
    @Override
    public View createView(Activity activity) {
        View customPaymentInfoLayout = activity.getLayoutInflater().inflate(R.layout.include_custom_payable_info, null, false);
        TextView txtType = (TextView) customPaymentInfoLayout.findViewById(R.id.tv_type);

        return customPaymentInfoLayout;
    }

    @Override
    public void startCompletion(final Activity activity, final CompletePayableCallback callback) {
        // The success screen reads this object back from the intent as a serializable extra, so it
        // must remain serializable.
        PurchaseSuccessActivity.start(activity, this);
        callback.onSuccess(null);
    }
}
