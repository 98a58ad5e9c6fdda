/*
 * Places a text order from the form and pays for it: while the gateway is unpaid, the payment
 * screen starts the failure screen and stays open; once paid, it starts the new task and finishes.
 * The form is opened by OrderFragmentTextTest and must be closed in tearDown, which also resets
 * the static gateway flag for later tests.
 */
package garvevex.human.mtclientui.buycredit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.marstranslation.free.R;

import java.time.Duration;

import garvevex.common.api.auth.Credentials;
import garvevex.human.mtclientui.InstantTranslationTaskActivity;
import garvevex.human.mtclientui.order.OrderFragmentTextTest;
import garvevex.launcher.Host;
import garvevex.mainui.MainActivity;
import gateway.PayGateway;

/** The order form's done opens the payment screen, which places the order only once the gateway has paid. */
@RunWith(RobolectricTestRunner.class)
public class PendingPaymentActivityTest {

    @Before
    public void setUp() {
        Host.server();
        Host.freshStorage();
    }

    @After
    public void tearDown() {
        PayGateway.setPaid(false);
        OrderFragmentTextTest.closeForm();
    }

    @Test
    public void unpaidEndsOnTheFailureScreenPaidPlacesTheOrder() throws Exception {
        MainActivity form = OrderFragmentTextTest.openForm();
        int user = Host.server().userForToken(Credentials.loadCredentials().accessToken).id;
        // The customer gets 5 credits, checked unchanged after both taps, so neither the failed
        // nor the paid payment draws on them.
        Host.server().orders.addTransaction(user, 5, false, "Gift", 0);
        TextView text = form.findViewById(R.id.tv_text);
        text.setText("one two three four five six seven eight nine ten eleven twelve");
        // 12 words at $0.05 each quote $0.60, the amount the payment screen must show.
        OrderFragmentTextTest.waitForText(form, R.id.tv_price, "$0.60");
        form.findViewById(R.id.rl_done).performClick();
        PendingPaymentActivity pay = Robolectric.buildActivity(PendingPaymentActivity.class,
                Host.started(PendingPaymentActivity.class)).setup().get();
        assertEquals("$0.60", ((TextView) pay.findViewById(R.id.tv_pay_amount)).getText().toString());

        pay.findViewById(R.id.btn_pay).performClick();
        // The unpaid attempt starts the failure screen with noId set and leaves the payment screen
        // open for another try.
        assertTrue(Host.started(VerifyFailureActivity.class).getBooleanExtra("noId", false));
        assertEquals(5, Host.server().orders.credit(user), 0.001);
        assertFalse(pay.isFinishing());

        PayGateway.setPaid(true);
        // Runs two seconds of queued main-thread work before paying again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        pay.findViewById(R.id.btn_pay).performClick();
        Intent task = Host.started(InstantTranslationTaskActivity.class);
        assertTrue(task.getIntExtra("task_id", 0) > 0);
        assertTrue(pay.isFinishing());
        assertEquals(5, Host.server().orders.credit(user), 0.001);
        // Placing the order also empties the form's text.
        assertEquals("", text.getText().toString());
    }
}
