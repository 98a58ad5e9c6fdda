/*
 * Drives MainActivity's translate screen through intents and clicks, then checks the shown result
 * and the stored history. Each test starts from Host.server() and Host.freshStorage(). The
 * translate helper opens the activity with the translate_text action and returns only after a
 * history entry exists, so callers can read the result at once; other test classes use it as their
 * entry point too. Tests that swap BingAuth.keys rely on tearDown to put back the array captured
 * at class load and to reset the account index.
 */
package garvevex.machineui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.marstranslation.free.R;

import garvevex.launcher.Host;
import garvevex.machine.PrefMachine;
import garvevex.machine.api.bing.BingAuth;
import garvevex.machine.api.bing.language.BingLanguage;
import garvevex.machine.api.bing.language.LanguageWrapper;
import garvevex.mainui.MainActivity;

/** Text typed or handed to MainActivity is translated by the stand-in and kept in history. */
@RunWith(RobolectricTestRunner.class)
public class MachineTranslateFragmentTest {
    /**
     * Captured once when the class loads, before any test replaces the keys, so tearDown can
     * restore this same array.
     */
    static final String[] KEYS = BingAuth.keys;

    @Before
    public void setUp() {
        Host.server();
        Host.freshStorage();
    }

    @After
    public void tearDown() {
        // Puts back the keys a test replaced with a revoked one and rewinds the account index, so
        // the next test starts from account 0 with the original keys.
        BingAuth.keys = KEYS;
        BingAuth.account = 0;
    }

    /** MainActivity with action translate_text, as the app's other screens start it, once the result is shown. */
    public static MainActivity translate(String text) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("action", "translate_text").putExtra("data", text);
        MainActivity activity = Host.open(MainActivity.class, intent);
        // Returns only once history holds an entry, so with fresh storage the first entry callers
        // read is this translation.
        Host.waitFor(() -> PrefMachine.historyList.getValue().size() > 0);
        return activity;
    }

    @Test
    public void autoDetectToChineseThenNewTargetAndEmptyInput() throws Exception {
        MainActivity activity = translate("good morning");
        TextView result = activity.findViewById(R.id.tv_translate);
        assertEquals("早上好", result.getText().toString());
        LanguageWrapper entry = PrefMachine.historyList.getValue().getFirst();
        // Nothing in this test sets srcLang, and the entry records auto as its source code.
        assertEquals("auto", entry.getSourceLang().getLanguage().code);
        assertEquals("good morning", entry.getSourceLang().getContent());
        assertEquals("早上好", entry.getTargetLang().getContent());

        activity.findViewById(R.id.rl_target).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // The picker's list is taken as the second child of the dialog's view, so a change to the
        // dialog's layout breaks this cast.
        ListView languages = (ListView) ((ViewGroup) shadowOf(picker).getView()).getChildAt(1);
        // Clicks every entry named French; if none matches, no click happens and the wait below is
        // never satisfied.
        for (int i = 0; i < languages.getCount(); i++) {
            if ("French".equals(((BingLanguage) languages.getItemAtPosition(i)).getName())) {
                shadowOf(languages).performItemClick(i);
            }
        }
        Host.waitFor(() -> result.getText().toString().equals("bonjour"));
        assertEquals("fr", PrefMachine.targetLang.getValue());
        // Choosing a new target translates again and adds a second history entry rather than
        // replacing the first.
        assertEquals(2, PrefMachine.historyList.getValue().size());

        ((TextView) activity.findViewById(R.id.ed_translate)).setText("");
        activity.findViewById(R.id.iv_go).performClick();
        // Runs the main-thread work the click posted before the fragment's state is read.
        shadowOf(Looper.getMainLooper()).idle();
        MachineTranslateFragment fragment = (MachineTranslateFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(MachineTranslateFragment.class.getName());
        // Empty input leaves translationState away from 0 and stores nothing, so history stays at
        // the two entries from before.
        assertNotEquals(0, fragment.translationState.state);
        assertEquals(2, PrefMachine.historyList.getValue().size());
    }

    @Test
    public void refusedTranslationAfterLeavingTheScreen() throws Exception {
        MainActivity activity = translate("good morning");
        // Only a revoked key remains, so the next request is refused.
        BingAuth.keys = new String[]{"revoked"};
        ((TextView) activity.findViewById(R.id.ed_translate)).setText("thank you");
        activity.findViewById(R.id.iv_go).performClick();
        // Leaves the translate screen before the refusal arrives; executePendingTransactions makes
        // the switch happen now, so the error toast is checked after the fragment is gone.
        activity.openHumanTranslation(null);
        activity.getSupportFragmentManager().executePendingTransactions();
        Host.waitFor(() -> activity.getString(R.string.error).equals(ShadowToast.getTextOfLatestToast()));
    }
}
