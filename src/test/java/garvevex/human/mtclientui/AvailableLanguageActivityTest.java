/*
 * Drives AvailableLanguageActivity as a signed-in translator. The list starts with the pair the
 * server holds. The add icon appends the selector's pair and refuses a duplicate with a toast, and
 * a row's remove icon deletes that pair. It also checks that a SelectorLangMt with no listener
 * still loads a target, and that pressing add while signed out leaves the list empty.
 */
package garvevex.human.mtclientui;

import static garvevex.human.mtclientui.task.TaskListsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.marstranslation.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import garvevex.lang.SelectorLangMt;
import garvevex.launcher.Host;

/** A translator's language pairs, added from the selector and removed by their icon (nothing in the app starts this screen). */
@RunWith(RobolectricTestRunner.class)
public class AvailableLanguageActivityTest {

    @Before
    public void setUp() {
        Host.server();
        Host.freshStorage();
    }

    @Test
    public void addAndRemovePairs() throws Exception {
        TaskFixture.signIn(new TaskFixture().translator);
        AvailableLanguageActivity screen = Host.open(AvailableLanguageActivity.class);
        ViewGroup pairs = screen.findViewById(R.id.adapter_view);
        // Add uses the selector's target, so the test waits until the selector has one before
        // reading the rows.
        Host.waitFor(() -> screen.langSelector.getTargetLanguage() != null);
        assertEquals("English French ", texts(pairs));

        screen.findViewById(R.id.iv_add).performClick();
        // Idling the main looper runs the posted work before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("English French English Chinese ", texts(pairs));
        screen.findViewById(R.id.iv_add).performClick();
        // A second add of the same pair shows this toast and leaves the rows unchanged.
        assertEquals("This language pair is already in the list.", ShadowToast.getTextOfLatestToast());
        assertEquals("English French English Chinese ", texts(pairs));

        // Removes the first row, English French, leaving only the added pair.
        pairs.getChildAt(0).findViewById(R.id.iv_remove).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("English Chinese ", texts(pairs));
    }

    @Test
    public void selectorWithoutListenerLoadsTargets() throws Exception {
        TaskFixture.signIn(new TaskFixture().translator);
        AvailableLanguageActivity screen = Host.open(AvailableLanguageActivity.class);
        SelectorLangMt selector = new SelectorLangMt(screen);
        selector.start();
        // Only reaching a target language is checked; no listener is set on this selector.
        Host.waitFor(() -> selector.getTargetLanguage() != null);
    }

    @Test
    public void addBeforeTheUserIsFetchedDoesNothing() throws Exception {
        // signed out: the user fetch fails while the languages load
        AvailableLanguageActivity screen = Host.open(AvailableLanguageActivity.class);
        Host.waitFor(() -> screen.langSelector.getTargetLanguage() != null);
        screen.findViewById(R.id.iv_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", texts(screen.findViewById(R.id.adapter_view)));
    }
}
