/*
 * Checks MainActivity across roles. The first test orders a text as a client and then logs in as
 * the translator from the main screen's drawer. It checks that the drawer swaps its items, runs
 * the poll service the log-in started until the first item's badge reads 1, and delivers a
 * translate intent to the running activity. The second test opens machine translation and keeps
 * the main looper running for two seconds, so that late language results run against the main
 * screen. drawer reduces the drawer to the visible titles with their badges, so whole-list string
 * comparisons can check both the items and the counts.
 */
package garvevex.mainui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.marstranslation.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import garvevex.common.pubnub.PubnubService;
import garvevex.human.mtclientui.LoginActivity;
import garvevex.human.mtclientui.TaskFixture;
import garvevex.human.mtclientui.order.OrderFragmentText;
import garvevex.launcher.Host;
import garvevex.launcher.Ui;
import garvevex.machineui.view.MachineTranslateFragment;

/** The main screen routes by role, its drawer follows a log-in and its badges the polled updates, and intents open their screens. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        Host.server();
        Host.freshStorage();
    }

    /** The titles of the shown drawer items, with their badge counts. */
    static List<String> drawer(MainActivity main) {
        ViewGroup items = main.findViewById(R.id.ll_group_human);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            if (item.getVisibility() == View.VISIBLE) {
                // The count is appended only when the item's vg_notif group is visible, so
                // "Available" with a visible count of 1 becomes "Available 1". Hidden items are
                // left out entirely.
                boolean badge = item.findViewById(R.id.vg_notif).getVisibility() == View.VISIBLE;
                shown.add(((TextView) item.findViewById(R.id.tv_title)).getText() + (badge ? " " + ((TextView) item.findViewById(R.id.tv_notif)).getText() : ""));
            }
        }
        return shown;
    }

    @Test
    public void translatorLogsInThenAnIntentTranslates() throws Exception {
        TaskFixture fixture = new TaskFixture();
        fixture.order("one two");
        // Storage is reset again after the fixture has placed its order, so the main screen starts
        // from fresh storage.
        Host.freshStorage();
        // A controller is used instead of Host.open so that the test can later deliver newIntent
        // and destroy the activity.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = Ui.settle(controller.get());
        // With nobody logged in, the main screen opens on the text order form and the drawer lists
        // the client's items.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.ll_fragment) instanceof OrderFragmentText);
        assertEquals("[New order, Pending, In progress, Completed, Machine translation, Voice translation, Photo translation, Screen translation]", drawer(main).toString());

        main.findViewById(R.id.ll_settings).performClick();
        // Without a log-in, the settings row leads to the login screen.
        LoginActivity login = Host.open(LoginActivity.class, Host.started(LoginActivity.class));
        // The form's first link switches it before the translator's name and password are entered.
        TextView switchText = login.findViewById(R.id.switch_one);
        ((Spannable) switchText.getText()).getSpans(0, switchText.length(), ClickableSpan.class)[0].onClick(switchText);
        ((TextView) login.findViewById(R.id.et_user_name)).setText(fixture.translator);
        ((TextView) login.findViewById(R.id.et_password)).setText("secret");
        // Advances the Android clock by more than a second before the log-in tap.
        SystemClock.sleep(1100);
        login.findViewById(R.id.tv_login).performClick();
        Host.waitFor(() -> login.isFinishing());
        // After the log-in, New order and Pending are gone and Available leads the list.
        assertEquals("[Available, In progress, Completed, Machine translation, Voice translation, Photo translation, Screen translation]", drawer(main).toString());

        // the poll that the log-in starts brings the order's announcement to the badge
        Intent poll = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The service is built from the intent that the log-in started and gets one start command
        // (flags 0, start id 1). The badge updates later, hence waitFor.
        Robolectric.buildService(PubnubService.class, poll).create().startCommand(0, 1);
        Host.waitFor(() -> drawer(main).get(0).equals("Available 1"));

        // the app's other screens hand text on to the running main screen
        controller.newIntent(new Intent().putExtra("action", "translate_text").putExtra("data", "good morning"));
        // tv_translate may not exist until the intent has switched the screen, so the null check
        // comes before the text is read.
        Host.waitFor(() -> main.findViewById(R.id.tv_translate) != null
                && ((TextView) main.findViewById(R.id.tv_translate)).getText().toString().equals("早上好"));
        controller.pause().stop().destroy();
    }

    @Test
    public void orderFormLeftBeforeItsLanguagesArrive() throws Exception {
        MainActivity main = Host.open(MainActivity.class);
        // Ui.tap picks the drawer item by its shown title.
        Ui.tap(main.findViewById(R.id.ll_group_human), "Machine translation");
        // the order form's selector starts and its languages arrive after the form is gone
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Runs the main looper every 20 ms for two wall-clock seconds, so any results posted from
        // other threads in that time are run. The test passes only if that leaves
        // MachineTranslateFragment in place.
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.ll_fragment) instanceof MachineTranslateFragment);
    }
}
