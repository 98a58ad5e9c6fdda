/*
 * Works the toolbar under a translation result. The first test starts from an auto-detected
 * source: it stars and then unstars the result, checking the favourites and the history entry's
 * flag, then copies the result, shares it, and finds the human order refused with a toast. The
 * second logs in a new user with English set as the source and checks the intent the human button
 * starts: MainActivity with translate_text_human, the text, and both language codes.
 */
package garvevex.machineui.view.widget.toolbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.marstranslation.free.R;

import java.time.Duration;

import garvevex.common.api.auth.Credentials;
import garvevex.launcher.Host;
import garvevex.machine.PrefMachine;
import garvevex.machineui.view.MachineTranslateFragmentTest;
import garvevex.mainui.MainActivity;

/** The result's toolbar stars, copies, shares and orders a human translation of the result. */
@RunWith(RobolectricTestRunner.class)
public class VerticalToolbarWhiteTest {

    @Before
    public void setUp() {
        Host.server();
        Host.freshStorage();
    }

    @Test
    public void starCopyShareAndNoHumanOrderFromAutoDetect() throws Exception {
        MainActivity activity = MachineTranslateFragmentTest.translate("good morning");
        View star = activity.findViewById(R.id.ib_fav);
        star.performClick();
        // Starring marks the button selected, adds the result to favourites and flags its history
        // entry.
        assertTrue(star.isSelected());
        assertEquals("早上好", PrefMachine.favouriteList.getValue().getFirst().getTargetLang().getContent());
        assertTrue(PrefMachine.historyList.getValue().getFirst().isFavoured());

        // Two seconds of looper time pass before the second press, which removes the star.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        star.performClick();
        assertTrue(PrefMachine.favouriteList.getValue().isEmpty());
        assertFalse(PrefMachine.historyList.getValue().getFirst().isFavoured());

        activity.findViewById(R.id.ib_copy).performClick();
        assertEquals("早上好", ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearNextStartedActivities();
        activity.findViewById(R.id.ib_share).performClick();
        // The chooser wraps the send intent, whose text is the translation.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals("早上好", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.ll_human).performClick();
        // With an auto-detected source nothing is started and only a toast appears.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.auto_detect_not_available), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void customerOrdersHumanTranslationOfAChosenSource() throws Exception {
        // nanoTime makes the address unique, so each run adds a new user.
        String email = "human" + System.nanoTime() + "@mail.example";
        Host.server().addUser(email, "secret", "Ann", false);
        Credentials.login(email, "secret");
        PrefMachine.srcLang.setValue("en");
        MainActivity activity = MachineTranslateFragmentTest.translate("thank you");
        View human = activity.findViewById(R.id.ll_human);
        // Waits for the human button to show before clicking it.
        Host.waitFor(() -> human.getVisibility() == View.VISIBLE);

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearNextStartedActivities();
        human.performClick();
        Intent order = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("translate_text_human", order.getStringExtra("action"));
        assertEquals("thank you", order.getStringExtra("data"));
        assertEquals("en", order.getStringExtra("src"));
        // No target is set in this test, and the order carries zh.
        assertEquals("zh", order.getStringExtra("target"));
    }
}
