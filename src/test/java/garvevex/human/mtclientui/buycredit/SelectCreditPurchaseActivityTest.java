/*
 * Opens the credit purchase screen from the buy button in the first row of the credit history and
 * checks both ways to buy: a custom amount, validated before any payment screen starts, and a
 * special-offer row. The second test follows an offer through the payment screen, to the failure
 * screen while the gateway is unpaid and to the success screen once it pays, then reads the new
 * balance from the server. tearDown resets the static gateway flag, so paid state does not carry
 * into later tests.
 */
package garvevex.human.mtclientui.buycredit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.marstranslation.free.R;

import java.time.Duration;

import garvevex.common.api.auth.Credentials;
import garvevex.human.mtclientui.CreditActivity;
import garvevex.human.mtclientui.CreditActivityTest;
import garvevex.launcher.Host;
import gateway.PayGateway;

/** Buying credits from the history screen's header, with an offer or a custom amount, and the result screens. */
@RunWith(RobolectricTestRunner.class)
public class SelectCreditPurchaseActivityTest {

    /**
     * Built from the intent the history screen started in setUp, and used by both tests.
     */
    SelectCreditPurchaseActivity select;

    @Before
    public void setUp() throws Exception {
        Host.server();
        Host.freshStorage();
        CreditActivity history = CreditActivityTest.openHistory(2, 0);
        RecyclerView list = history.findViewById(R.id.lv_histories);
        // The header row is not there at once, so the test waits for a view holder at position 0
        // before tapping its buy button.
        Host.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_buy).performClick();
        select = Robolectric.buildActivity(SelectCreditPurchaseActivity.class,
                Host.started(SelectCreditPurchaseActivity.class)).setup().get();
    }

    @After
    public void tearDown() {
        PayGateway.setPaid(false);
    }

    void buy(String customPrice) {
        // Lets two seconds of main-looper time pass first, so the previous tap's queued work has
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        select.customPriceInput.setText(customPrice);
        select.buyButton.performClick();
    }

    void tapOffer(int index) {
        ((RecyclerView) select.findViewById(R.id.adapterll_files)).findViewHolderForAdapterPosition(index).itemView.performClick();
    }

    @Test
    public void customAmountIsCheckedAndOffersAreBought() throws Exception {
        // The balance starts at 2.0 credits, which the 32 in the other test builds on.
        assertEquals("2.0 credits", select.creditBalanceView.getText().toString());
        buy("");
        assertEquals(select.getString(R.string.select_credit_fragment_custom_invalid), ShadowToast.getTextOfLatestToast());
        buy("ten");
        assertEquals(select.getString(R.string.select_credit_fragment_custom_price_needs_number), ShadowToast.getTextOfLatestToast());
        // A custom amount is charged as is: 30 paid for 30 credits.
        buy("30");
        CustomPayable custom = (CustomPayable) Host.started(PendingPaymentActivity.class).getSerializableExtra("payable");
        assertEquals(30, custom.getAmount(), 0);
        assertEquals(30, custom.getTotal(), 0);

        // The offer at row 1 costs 25 and gives 30 credits.
        tapOffer(1);
        SpecialOfferPayable offer = (SpecialOfferPayable) Host.started(PendingPaymentActivity.class).getSerializableExtra("payable");
        assertEquals(25, offer.getAmount(), 0);
        assertEquals(30, offer.getTotal(), 0);
    }

    /** The failure screen when the gateway did not pay, the success screen and the credit when it did. */
    @Test
    public void paymentEndsOnTheFailureOrTheSuccessScreen() throws Exception {
        int user = Host.server().userForToken(Credentials.loadCredentials().accessToken).id;
        tapOffer(1);
        PendingPaymentActivity pay = Robolectric.buildActivity(PendingPaymentActivity.class,
                Host.started(PendingPaymentActivity.class)).setup().get();
        // Unpaid, the failure screen shows the no-id message and hides the not-confirmed one.
        pay.findViewById(R.id.btn_pay).performClick();
        VerifyFailureActivity failure = Robolectric.buildActivity(VerifyFailureActivity.class,
                Host.started(VerifyFailureActivity.class)).setup().get();
        assertEquals(View.VISIBLE, failure.findViewById(R.id.tv_no_id).getVisibility());
        assertEquals(View.GONE, failure.findViewById(R.id.tv_not_confirmed).getVisibility());

        PayGateway.setPaid(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        pay.findViewById(R.id.btn_pay).performClick();
        PurchaseSuccessActivity success = Robolectric.buildActivity(PurchaseSuccessActivity.class,
                Host.started(PurchaseSuccessActivity.class)).setup().get();
        String text = ((TextView) success.findViewById(R.id.tv_desc)).getText().toString();
        assertTrue(text, text.contains("25.00 USD") && text.contains("30.00 credits"));
        assertTrue(select.isFinishing() && pay.isFinishing());
        // The 2 starting credits plus the offer's 30 give 32.
        assertEquals(32, Host.server().orders.credit(user), 0);
    }
}
