/*
 * Describes a payment for a credit amount the buyer chose. createView inflates the shared payment
 * info layout and shows the amount twice, once as the credit count and once as a dollar price,
 * with a fixed description. startCompletion opens the purchase success screen with this object and
 * then reports success with no response.
 */
package garvevex.human.mtclientui.buycredit;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.marstranslation.free.R;

import java.io.Serializable;

import garvevex.common.AppProvider;
import garvevex.common.StringUtils;
import garvevex.human.api.payable.AbsCustomPayable;
import garvevex.human.api.payment.CompletePayableCallback;

public class CustomPayable extends AbsCustomPayable implements Serializable {
    @Override
    public View createView(Activity activity) {


        View customPaymentInfoLayout = activity.getLayoutInflater().inflate(R.layout.include_custom_payable_info, null, false);
        TextView txtCredit = (TextView) customPaymentInfoLayout.findViewById(R.id.tv_credits);
        TextView txtPrice = (TextView) customPaymentInfoLayout.findViewById(R.id.tv_price);
        TextView txtType = (TextView) customPaymentInfoLayout.findViewById(R.id.tv_type);

        txtCredit.setText(String.valueOf(getAmount()));
        txtPrice.setText("$" + StringUtils.formatAmount(getAmount()));
        txtType.setText(AppProvider.getString2(R.string.custom_payment_desc));

        return customPaymentInfoLayout;
    }

    @Override
    public void startCompletion(Activity activity, CompletePayableCallback callback) {
        // The success screen is started before the callback fires. The payable travels inside the
        // intent as a serializable extra, which is why the class implements Serializable.
        PurchaseSuccessActivity.start(activity, this);
        callback.onSuccess(null);
    }

}
