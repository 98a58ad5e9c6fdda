/*
 * Describes a payment that wraps an order's placement details. Its view shows the amount after an
 * instant-order description, and completing it places the order through those details. A placement
 * error goes straight to the caller's callback. A placed order is announced on the event bus by
 * its id, stored pending orders are cleared, and the task screen is opened for the first returned
 * task. The response is then passed to the caller's callback.
 */
package garvevex.human.mtclientui.buycredit;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.marstranslation.free.R;

import java.io.Serializable;

import garvevex.common.BusProvider;
import garvevex.common.OrderPlacedEvent;
import garvevex.common.StringUtils;
import garvevex.common.api.error.MtException;
import garvevex.human.api.order.OrderResponse;
import garvevex.human.api.payable.AbsOrderPayable;
import garvevex.human.api.payable.PlaceOrderDetails;
import garvevex.human.api.payment.CompletePayableCallback;
import garvevex.human.listeners.PlaceOrderCallback;
import garvevex.human.mtclientui.InstantTranslationTaskActivity;
import garvevex.human.store.PendingOrderStore;

public class OrderPayable extends AbsOrderPayable implements Serializable {
    public OrderPayable(PlaceOrderDetails details) {
        super(details);
    }

    @Override
    public View createView(Activity activity) {
        View customPaymentInfoLayout = activity.getLayoutInflater().inflate(R.layout.include_custom_payable_info, null, false);
        TextView txtCredit = (TextView) customPaymentInfoLayout.findViewById(R.id.tv_credits);
        TextView txtType = (TextView) customPaymentInfoLayout.findViewById(R.id.tv_type);

        txtCredit.setText(String.valueOf(getAmount()));
        // The amount is appended directly after the localized description, so any spacing between
        // them must come from the string resource.
        txtType.setText(activity.getString(R.string.instant_order_pay_desc) + StringUtils.formatAmount(getAmount()));

        return customPaymentInfoLayout;
    }

    @Override
    public void startCompletion(final Activity activity, final CompletePayableCallback callback) {
        placeOrderDetails.placeOrder(new PlaceOrderCallback() {

            @Override
            public void onError(MtException error) {
                callback.onError(error);
            }

            @Override
            public void onOrderPlaced(OrderResponse response) {
                BusProvider.getInstance().post(new OrderPlacedEvent(placeOrderDetails.id));
                PendingOrderStore.clearPendingOrders();

                // Opening the task screen is guarded, so an empty task list or a missing field
                // cannot stop the success callback below from running.
                try {
                    InstantTranslationTaskActivity.start(activity, response.taskIdResponses.get(0).task_id);
                } catch (Exception e) {

                }



                callback.onSuccess(response);
            }
        });
    }
}
