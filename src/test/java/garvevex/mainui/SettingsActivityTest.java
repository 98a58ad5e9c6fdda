/*
 * Logs in a new user through Credentials and then opens settings from the main screen's settings
 * row. It then works through the rows in order. The notification row turns its preference and
 * switch on and posts one notification. The clipboard row stays off until a granted
 * overlay-permission result comes back, and then starts ClipboardTranslateService. Clear cache
 * empties the history, transaction history opens CreditActivity, and a confirmed log-out clears
 * the credentials, finishes settings and counts one log-out on the server.
 */
package garvevex.mainui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;

import com.marstranslation.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.Collections;

import garvevex.common.api.auth.Credentials;
import garvevex.human.mtclientui.CreditActivity;
import garvevex.launcher.Host;
import garvevex.machine.PrefMachine;
import garvevex.machine.api.bing.language.LanguageWrapper;
import garvevex.machine.api.language.LanguageLinkedList;
import standin.StandInServer;

/** Settings from the drawer when logged in: toggles, clear cache, history, log out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Before
    public void setUp() {
        Host.server();
        Host.freshStorage();
    }

    @Test
    public void togglesClearAndLogout() throws Exception {
        StandInServer server = Host.server();
        // The nanoTime suffix gives each run its own address, so addUser is not asked for the same
        // user twice on one server.
        String email = "set" + System.nanoTime() + "@mail.example";
        server.addUser(email, "secret", "Ann", false);
        Credentials.login(email, "secret");
        // The credentials are stored before the main screen is built, so its settings row opens
        // SettingsActivity and not the login screen.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.ll_settings).performClick();
        SettingsActivity settings = Host.open(SettingsActivity.class, Host.started(SettingsActivity.class));
        // The log-out row shows the logged-in e-mail.
        assertEquals("Log out " + email, ((TextView) settings.findViewById(R.id.tv_logout)).getText().toString());

        settings.findViewById(R.id.ll_notif).performClick();
        assertTrue(PrefMachine.notifEnabled.getValue());
        // One click both stores the preference and checks the switch. The posted notification is
        // the only one at this point.
        assertTrue(((SwitchCompat) settings.findViewById(R.id.switch_notif)).isChecked());
        NotificationManager nm = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());

        // the clipboard monitor waits for the overlay permission
        settings.findViewById(R.id.ll_clipboard).performClick();
        // Without the overlay permission, the click leaves clipEnabled off and asks for the
        // permission. Granting it in ShadowSettings before the result is delivered lets the result
        // turn the monitor on.
        assertFalse(PrefMachine.clipEnabled.getValue());
        Intent permission = shadowOf(settings).getNextStartedActivityForResult().intent;
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(settings).receiveResult(permission, Activity.RESULT_OK, null);
        assertTrue(PrefMachine.clipEnabled.getValue());
        assertEquals(ClipboardTranslateService.class.getName(), shadowOf(settings.getApplication()).getNextStartedService().getComponent().getClassName());

        // A one-entry history with null languages gives clear cache something to empty.
        PrefMachine.historyList.setValue(new LanguageLinkedList(Collections.singleton(new LanguageWrapper(null, null))));
        settings.findViewById(R.id.btn_clearcache).performClick();
        assertTrue(PrefMachine.historyList.getValue().isEmpty());
        // the cache is the app's one store, so clearing it also drops the credentials
        Credentials.login(email, "secret");

        settings.findViewById(R.id.ll_transaction_history).performClick();
        assertEquals(CreditActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // The count is read before the tap, so the wait below looks for exactly one more log-out.
        int logouts = server.accounts.logouts;
        settings.findViewById(R.id.ll_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs what the confirm button posted before the credentials are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Credentials.loadCredentials());
        assertTrue(settings.isFinishing());
        // The server's log-out finishes after the local checks, so it is awaited last.
        Host.waitFor(() -> server.accounts.logouts == logouts + 1);
        // a closed main screen takes no more language results meant for it
        controller.pause().stop().destroy();
    }
}
