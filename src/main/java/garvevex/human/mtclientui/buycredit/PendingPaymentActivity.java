/*
 * Runs the purchase of the Payable passed in by start(): the screen shows it, and a debounced tap
 * calls pay(). pay() has the server sign a new order, gives the signed string to PayGateway on a
 * worker thread and returns its answer to the UI thread for verify(). verify() asks the server to
 * confirm the trade; a confirmation leads to complete(), the other outcomes to showFailure(). The
 * progress dialog shown in pay() is dismissed where each handled path ends.
 */
package garvevex.human.mtclientui.buycredit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.marstranslation.free.R;

import java.util.Map;
import java.util.UUID;

import garvevex.OnClickListenerDebounced;
import garvevex.common.BaseActivity;
import garvevex.common.BusProvider;
import garvevex.common.ErrorHandler;
import garvevex.common.StringUtils;
import garvevex.common.api.MtCallback;
import garvevex.common.api.error.MtException;
import garvevex.human.api.MtSecureClient;
import garvevex.human.api.MtSecureService;
import garvevex.human.api.payment.CompletePayableCallback;
import garvevex.human.api.payment.Payable;
import garvevex.human.api.response.specialreponseobjects.SignAlipayResponse;
import garvevex.human.api.response.specialreponseobjects.VerifyPaymentResponse;

import gateway.PayGateway;

/**
 * Shows the payable and pays it: the server signs the order, the gateway pays it, the server
 * verifies the payment and credits the account, then the payable completes.
 */
public class PendingPaymentActivity extends BaseActivity {

    private Payable payable;
    private LinearLayout payableLayout;
    private TextView amountText;
    private TextView creditsText;
    private View payButton;

    public static void start(Activity activity, Payable payable) {
        Intent intent = new Intent(activity, PendingPaymentActivity.class);
        intent.putExtra("payable", payable);
        activity.startActivity(intent);
    }

    @Override
    protected void initComponents() {
        payableLayout = (LinearLayout) findViewById(R.id.ll_payable);
        amountText = (TextView) findViewById(R.id.tv_pay_amount);
        creditsText = (TextView) findViewById(R.id.tv_pay_credits);
        payButton = findViewById(R.id.btn_pay);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setLayoutWithToolbar(R.layout.activity_pending_payment);
        setTitle(getString(R.string.pay));
        // Null unless the activity was opened through start(), which stores the payable under this
        // key.
        payable = (Payable) getIntent().getSerializableExtra("payable");
        payableLayout.addView(payable.createView(this));
        amountText.setText(StringUtils.formatPrice(payable.getAmount()));
        creditsText.setText(StringUtils.formatAmount(payable.getTotal()) + getString(R.string.mars_credit));
        payButton.setOnClickListener(new OnClickListenerDebounced() {
            @Override
            public void onDebouncedClick(View v) {
                pay();
            }
        });
    }

    private MtSecureService service() {
        return (MtSecureService) MtSecureClient.getInstance().getService();
    }

    final void pay() {
        getProgressDialog().show();
        // Each call sends a new random UUID as the order id, so every tap that gets past the
        // debounce signs a separate order.
        service().signAlipay(UUID.randomUUID().toString(), payable.getAmount(), getString(R.string.buy_credits), new MtCallback<SignAlipayResponse>() {
            @Override
            public void onSuccess(SignAlipayResponse signed) {
                // The gateway gets the unsigned parameters, then the server's signature and its
                // type as two more query fields.
                final String order = signed.unsign + "&sign=" + signed.sign + "&sign_type=" + signed.signType;
                // PayGateway.pay returns its answer directly rather than through a callback, so it
                // runs off the UI thread; runOnUiThread brings the map back because verify shows
                // screens and dismisses the dialog.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final Map<String, String> answer = PayGateway.pay(order);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                verify(answer);
                            }
                        });
                    }
                }).start();
            }

            @Override
            public void onFailure(MtException error, boolean connectionError) {
                // Signing failed before any payment was made, so the general error handler is
                // used, not the failure screen.
                getProgressDialog().dismiss();
                ErrorHandler.handleError(error, activity);
            }
        });
    }

    /**
     * Without a payment id from the gateway the payment did not happen ("noId"); "server_fail" tells
     * that the server could not be asked, as against having refused the payment.
     */
    final void verify(Map<String, String> answer) {
        String tradeNo = answer.get("trade_no");
        // For example, a resultStatus other than PayGateway.PAID, or an answer with no trade_no,
        // gives noId true without asking the server.
        if (!PayGateway.PAID.equals(answer.get("resultStatus")) || tradeNo == null) {
            showFailure(true, false);
            return;
        }
        // The server checks the amount, the gateway's trade number, the channel name and the
        // gateway's raw result.
        service().verifyPayment(payable.getAmount(), tradeNo, "alipay", answer.get("result"), new MtCallback<VerifyPaymentResponse>() {
            @Override
            public void onSuccess(VerifyPaymentResponse response) {
                // A false succcess flag means the server refused the payment: both failure flags
                // are false.
                if (response.succcess) {
                    complete();
                } else {
                    showFailure(false, false);
                }
            }

            @Override
            public void onFailure(MtException error, boolean connectionError) {
                // No verdict arrived from the server, so serverFail is true.
                showFailure(false, true);
            }
        });
    }

    final void complete() {
        payable.startCompletion(this, new CompletePayableCallback() {
            @Override
            public void onSuccess(Object result) {
                getProgressDialog().dismiss();
                // Bus listeners learn of the completion, and the selection screen, if still open,
                // closes along with this one.
                BusProvider.getInstance().post("completePayable");
                if (SelectCreditPurchaseActivity.activeInstance != null) {
                    SelectCreditPurchaseActivity.activeInstance.finish();
                }
                finish();
            }

            @Override
            public void onError(MtException e) {
                // The payment was already verified at this point, so the screen still closes after
                // the error is shown.
                getProgressDialog().dismiss();
                ErrorHandler.handleError(e, activity);
                finish();
            }
        });
    }

    final void showFailure(boolean noId, boolean serverFail) {
        getProgressDialog().dismiss();
        // This activity is not finished, so it stays open behind the failure screen.
        startActivity(new Intent(this, VerifyFailureActivity.class).putExtra("noId", noId).putExtra("server_fail", serverFail));
    }
}
