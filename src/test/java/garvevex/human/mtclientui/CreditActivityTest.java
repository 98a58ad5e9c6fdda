/*
 * Tests CreditActivity as opened from Settings. openHistory creates a customer with one credit
 * purchase and a number of 0.6 debits, logs in and clicks the transaction-history row in
 * SettingsActivity. It then builds CreditActivity from the intent that click started. The test
 * checks the balance and the first page of rows. It then makes the next page fail once by removing
 * the session, restores the session and scrolls back to the end to load the page.
 */
package garvevex.human.mtclientui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.marstranslation.free.R;

import garvevex.common.api.auth.Credentials;
import garvevex.launcher.Host;
import garvevex.mainui.SettingsActivity;

/** Settings' transaction history shows the balance and the paged transactions of the server. */
@RunWith(RobolectricTestRunner.class)
public class CreditActivityTest {

    @Before
    public void setUp() {
        Host.server();
        Host.freshStorage();
    }

    /** A new customer who bought credits and placed orders, logged in, on the history screen opened from Settings. */
    public static CreditActivity openHistory(double bought, int orders) throws Exception {
        String email = "h" + System.nanoTime() + "@mail.example";
        int user = Host.server().addUser(email, "secret", "Ann", false);
        Host.server().orders.addTransaction(user, bought, false, "Bought credits", 0);
        for (int i = 1; i <= orders; i++) {
            // Debits are numbered 1 to orders. With 20 bought and 20 orders of 0.6, the balance is
            // 20 − 12 = 8, shown as "$ 8.00" in the header row.
            Host.server().orders.addTransaction(user, 0.6, true, "Order " + i, i);
        }
        Credentials.login(email, "secret");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.ll_transaction_history).performClick();
        // Host.started returns the intent of the activity the click started, so the screen is
        // built exactly as Settings asked for it.
        return Robolectric.buildActivity(CreditActivity.class, Host.started(CreditActivity.class)).setup().get();
    }

    static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void balanceAndDebitsShowThenTheNextPageOnScrolling() throws Exception {
        CreditActivity activity = openHistory(20, 20);
        RecyclerView list = activity.findViewById(R.id.lv_histories);
        // 21 items means the header plus a first page of 20 transactions, newest first, so row 1
        // is Order 20.
        Host.waitFor(() -> list.getAdapter().getItemCount() == 21 && "$ 8.00".equals(text(list, 0, R.id.tv_balance)));
        assertEquals("-$0.60", text(list, 1, R.id.tv_amount));
        assertEquals("20", text(list, 1, R.id.tv_order_id));
        assertEquals("$8.00", text(list, 1, R.id.tv_balance));
        assertEquals("Order 20", text(list, 1, R.id.tv_description));

        // page 2 fails once (the session is gone meanwhile); the next scroll to the end asks for it again
        Credentials session = Credentials.loadCredentials();
        Credentials.clearCredentials();
        list.scrollToPosition(20);
        shadowOf(Looper.getMainLooper()).idle();
        // The session is restored only after the failed page request has finished loading.
        Host.waitFor(() -> !activity.loading);
        Credentials.saveCredentials(session);
        // Scrolling away and back to the end makes the list ask for the missing page again.
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        list.scrollToPosition(20);
        // 22 items means the second page added the one remaining transaction, the 20-credit
        // purchase.
        Host.waitFor(() -> list.getAdapter().getItemCount() == 22);
        list.scrollToPosition(21);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("+$20.00", text(list, 21, R.id.tv_amount));
        // The purchase was added with 0 as its last value, unlike the orders numbered 1 to 20, and
        // its transaction-id row is expected to be hidden.
        assertEquals(View.INVISIBLE, list.findViewHolderForAdapterPosition(21).itemView.findViewById(R.id.ll_transacion_id).getVisibility());
    }
}
