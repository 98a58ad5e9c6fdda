/*
 * Drives the login screen in Robolectric against the server from Host: one test registers a new
 * account from the drawer's settings row, then signs out and signs in, first with a wrong and then
 * with the right password; the other submits bad register forms. Login results reach the test two
 * ways: LoginEvent posts on the Otto bus, which onLogin collects into events, and the recorder
 * callback, which writes into result. setUp must register the test on the bus before any login,
 * and tearDown unregisters it so later tests' events do not land here.
 */
package garvevex.human.mtclientui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.marstranslation.free.R;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import garvevex.common.BusProvider;
import garvevex.common.LoginEvent;
import garvevex.common.api.auth.Credentials;
import garvevex.common.api.auth.LoginCallback;
import garvevex.common.api.error.MtException;
import garvevex.common.storage.LoggedUserStore;
import garvevex.launcher.Host;
import garvevex.mainui.MainActivity;
import standin.Account;
import standin.StandInServer;

/** The drawer's settings row opens login when logged out; register, then log in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private StandInServer server;
    /**
     * The loggedIn flag of each LoginEvent in arrival order, so "[false, true]" means a logged-out
     * event came before the logged-in one.
     */
    private final List<Boolean> events = new ArrayList<>();
    /**
     * One-slot holder the anonymous callback can write to: "ok" after success, the MtException
     * after an error, null while nothing has arrived.
     */
    private final Object[] result = new Object[1];
    private final LoginCallback recorder = new LoginCallback() {
        public void onLoggedIn() {
        }

        public void onSuccess(Void v) {
            result[0] = "ok";
        }

        public void onError(MtException e) {
            result[0] = e;
        }
    };

    @Before
    public void setUp() {
        server = Host.server();
        Host.freshStorage();
        BusProvider.getInstance().register(this);
    }

    @After
    public void tearDown() {
        BusProvider.getInstance().unregister(this);
    }

    @Subscribe
    public void onLogin(LoginEvent event) {
        events.add(event.loggedIn);
    }

    @Test
    public void registerThenLogin() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.ll_settings).performClick();
        LoginActivity register = Host.open(LoginActivity.class, Host.started(LoginActivity.class));
        // the drawer ignores the result; a caller that reads it, as the task lists and order form do
        garvevex.mainui.App.loginCallback = recorder;
        // The nanoTime suffix gives each run a new address, so registering does not meet an
        // account left by an earlier run.
        String email = "reg" + System.nanoTime() + "@mail.example";
        fillRegister(register, "Ann", "Lee", email, "secret", "secret", "+1 555 0100");
        submit(register);
        Host.waitFor(() -> register.isFinishing());
        // Takes the last account the server lists as the one this registration added.
        Account account = server.accounts.all().get(server.accounts.all().size() - 1);
        // Joined into one string so a single assert covers all four fields; false is the
        // translator flag of a customer account.
        assertEquals("Ann Lee +1 555 0100 false", account.firstName + " " + account.lastName + " " + account.phone + " " + account.translator);
        assertEquals(email, Credentials.loadCredentials().username);
        assertEquals("[true]", events.toString());
        assertEquals("ok", result[0]);

        // Resetting credentials, events and result lets the second half check only what the
        // sign-in below produces.
        Credentials.clearCredentials();
        events.clear();
        result[0] = null;
        LoginActivity.start(main, recorder);
        LoginActivity login = Host.open(LoginActivity.class, shadowOf(main).getNextStartedActivity());
        // Switches to the sign-in form, which needs only the user name and password filled.
        switchMode(login);
        fill(login, R.id.et_user_name, email);
        fill(login, R.id.et_password, "wrong");
        submit(login);
        // A rejected sign-in shows up only as a toast, so the wait polls for any toast text.
        Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid username and password combination", ShadowToast.getTextOfLatestToast());
        assertNull(Credentials.loadCredentials());

        fill(login, R.id.et_password, "secret");
        submit(login);
        Host.waitFor(() -> login.isFinishing());
        assertEquals("ok", result[0]);
        assertEquals(email, Credentials.loadCredentials().username);
        assertEquals(account.id, LoggedUserStore.getLoggedUser().userId);
        assertEquals("[false, true]", events.toString());
        // a closed main screen takes no more language results meant for it
        controller.pause().stop().destroy();
    }

    @Test
    public void registerChecksShowMessagesAndSendNothing() {
        // The account count is read first so the end of the test can show that no request created
        // one.
        LoginActivity login = Host.open(LoginActivity.class);
        int accounts = server.accounts.all().size();
        String required = login.getString(R.string.check_not_empty);
        // An empty form fills each of the five required-field labels with the same not-empty
        // message.
        submit(login);
        assertEquals(required, error(login, R.id.tv_name_error));
        assertEquals(required, error(login, R.id.tv_username_error));
        assertEquals(required, error(login, R.id.tv_email_error));
        assertEquals(required, error(login, R.id.tv_pwd_error));
        assertEquals(required, error(login, R.id.tv_phone_error));

        // Each field now fails on its format instead: "ann@" is no full address, "abc" is under
        // the 4-character minimum and "call me" is no phone number, while the names pass, so their
        // label hides.
        fillRegister(login, "Ann", "Lee", "ann@", "abc", "abc", "call me");
        submit(login);
        assertNull(error(login, R.id.tv_name_error));
        assertEquals(login.getString(R.string.check_email), error(login, R.id.tv_email_error));
        assertEquals(login.getString(R.string.check_length, 4), error(login, R.id.tv_pwd_error));
        assertEquals(login.getString(R.string.check_phone), error(login, R.id.tv_phone_error));

        // Only the repeated password differs, by case alone, so the mismatch message shows; the
        // hidden progress bar and unchanged account count show that nothing was sent.
        fillRegister(login, "Ann", "Lee", "ann@mail.example", "secret", "Secret", "+1 555 0100");
        submit(login);
        assertNull(error(login, R.id.tv_email_error));
        assertNull(error(login, R.id.tv_phone_error));
        assertEquals(login.getString(R.string.passwrod_not_same), error(login, R.id.tv_pwd_again_error));
        assertEquals(View.GONE, login.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(accounts, server.accounts.all().size());

        // to sign-in and back: the terms and privacy links show again
        switchMode(login);
        assertEquals(View.GONE, login.findViewById(R.id.ll_policy).getVisibility());
        switchMode(login);
        assertEquals(View.VISIBLE, login.findViewById(R.id.ll_policy).getVisibility());
    }

    /** Taps the link that switches between sign-in and register. */
    private static void switchMode(LoginActivity a) {
        // Calls the first clickable span of the text directly, as clicking the TextView itself
        // does not reach a span; the text must be a Spannable with at least one such span.
        TextView switchText = a.findViewById(R.id.switch_one);
        ((Spannable) switchText.getText()).getSpans(0, switchText.length(), ClickableSpan.class)[0].onClick(switchText);
    }

    private static void fillRegister(LoginActivity a, String first, String last, String email, String password,
                                     String again, String phone) {
        fill(a, R.id.et_first_name, first);
        fill(a, R.id.et_last_name, last);
        fill(a, R.id.et_user_name, email);
        fill(a, R.id.et_password, password);
        fill(a, R.id.et_password_again, again);
        fill(a, R.id.et_phone, phone);
    }

    private static void fill(LoginActivity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** The shown error text of a label, or null when hidden. */
    private static String error(LoginActivity a, int id) {
        // A hidden label counts as no error even if it still holds text from an earlier check.
        TextView label = a.findViewById(id);
        return label.getVisibility() == View.VISIBLE ? label.getText().toString() : null;
    }

    private static void submit(LoginActivity a) {
        // Lets 1100 ms pass on SystemClock before each tap, so any two submits in a test are over
        // a second apart.
        SystemClock.sleep(1100);
        a.findViewById(R.id.tv_login).performClick();
    }
}
