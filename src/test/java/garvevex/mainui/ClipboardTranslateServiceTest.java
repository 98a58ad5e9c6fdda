/*
 * Tests the clipboard service and the PopupClipboardWindow it shows. setUp allows drawing over
 * other apps and clears ClipboardTranslateService.suspended before each test. The first test turns
 * the feature on in SettingsActivity, builds the service from the started intent, copies text, and
 * changes the popup's target and source spinners, waiting for a new translation each time. The
 * second builds the service directly and checks three things: a copy during the cool-down keeps
 * the same popup, empty text and the text "null" start none, and a later copy replaces it.
 */
package garvevex.mainui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.ListPopupWindow;
import android.widget.ListView;

import org.angmarch.views.NiceSpinner;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import com.marstranslation.free.R;

import java.lang.reflect.Field;
import java.time.Duration;

import garvevex.launcher.Host;
import garvevex.machine.PrefMachine;
import garvevex.machine.api.bing.language.BingLanguage;
import garvevex.machineui.notification.PopupClipboardWindow;

/** With the clipboard toggle on, copied text pops up translated over other apps. */
@RunWith(RobolectricTestRunner.class)
public class ClipboardTranslateServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);

    @Before
    public void setUp() {
        Host.server();
        Host.freshStorage();
        // Lets the app draw over others, as the popup window needs.
        ShadowSettings.setCanDrawOverlays(true);
        // suspended is static, so this clears any value left by an earlier test.
        ClipboardTranslateService.suspended = false;
    }

    private void copy(String text) {
        clipboard.setPrimaryClip(ClipData.newPlainText("", text));
    }

    /** Picks the entry of the given name from the spinner's drop-down, as a finger does. */
    private static void choose(NiceSpinner spinner, String name) throws Exception {
        spinner.performClick();
        // NiceSpinner keeps its drop-down in a private field named popup, read here by reflection;
        // if the library renames that field, this helper breaks.
        Field dropDown = spinner.getClass().getDeclaredField("popup");
        dropDown.setAccessible(true);
        ListView list = ((ListPopupWindow) dropDown.get(spinner)).getListView();
        // Clicks every entry with the matching name; with no match, nothing is clicked.
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(((BingLanguage) list.getItemAtPosition(i)).getName())) {
                shadowOf(list).performItemClick(i);
            }
        }
    }

    @Test
    public void copiedTextIsTranslatedAndRetranslatedForNewLanguages() throws Exception {
        PrefMachine.srcLang.setValue("en");
        Host.open(SettingsActivity.class).findViewById(R.id.ll_clipboard).performClick();
        // The click in settings only records a service start; building the service from that
        // intent and calling startCommand runs it.
        Robolectric.buildService(ClipboardTranslateService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        copy("good morning");
        // The popup is read from the static instance that the copy created.
        PopupClipboardWindow popup = PopupClipboardWindow.instance;
        Host.waitFor(() -> popup.targetText.getText().toString().equals("早上好"));
        assertTrue(popup.rootView.isAttachedToWindow());
        assertEquals("good morning", popup.sourceText.getText().toString());

        choose(popup.targetSpinner, "French");
        Host.waitFor(() -> popup.targetText.getText().toString().equals("bonjour"));
        assertEquals("fr", PrefMachine.targetLang.getValue());

        // the first entry (auto-detect) after a restored source that was not first
        choose(popup.sourceSpinner, "");
        // Right after the source changes, the target text shows the in-progress string until the
        // new answer arrives.
        assertEquals(app.getString(R.string.translation_in_progress), popup.targetText.getText().toString());
        Host.waitFor(() -> popup.targetText.getText().toString().equals("bonjour"));
    }

    @Test
    public void oneClipPerCoolDownAndNoneForEmptyText() {
        Robolectric.buildService(ClipboardTranslateService.class).create().startCommand(0, 1);
        copy("hello");
        PopupClipboardWindow first = PopupClipboardWindow.instance;
        assertEquals("hello", first.sourceText.getText().toString());
        copy("thank you");
        // A second copy straight away does not replace the popup.
        assertSame(first, PopupClipboardWindow.instance);

        // 500 ms of looper time is enough for the next copy to count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        copy("");
        copy("null");
        // Neither the empty text nor the text "null" replaces the popup.
        assertSame(first, PopupClipboardWindow.instance);
        copy("thank you");
        // A real text after the wait creates a new popup that shows it.
        assertNotSame(first, PopupClipboardWindow.instance);
        assertEquals("thank you", PopupClipboardWindow.instance.sourceText.getText().toString());
    }
}
