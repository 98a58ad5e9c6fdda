/*
 * Checks the swap button of SelectorLangBing on a bare activity, with stored preferences cleared
 * before each test. Swapping means exchanging the stored source and target codes in PrefMachine
 * and showing the new target. The first test is refused from automatic detection and then allowed
 * from English. The second builds the selector on the application context with an activity handed
 * in, and shows that a swap without a target changes nothing.
 */
package garvevex.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.marstranslation.free.R;

import java.time.Duration;

import garvevex.launcher.Host;
import garvevex.machine.PrefMachine;
import garvevex.machine.api.bing.language.BingLanguage;

/** The swap button swaps only when the old source can be a target of the new source. */
@RunWith(RobolectricTestRunner.class)
public class SelectorLangBingTest {

    @Before
    public void setUp() {
        // Clears stored values, so the source preference starts as null and the selector opens on
        // automatic detection.
        Host.freshStorage();
    }

    @Test
    public void swapRefusedFromAutoDetectAllowedFromEnglish() {
        Activity activity = Host.open(Activity.class);
        SelectorLangBing selector = new SelectorLangBing(activity);
        selector.start();
        // Source "auto" with target zh-Hans cannot be swapped, so both stay as they were and
        // nothing is stored.
        selector.findViewById(R.id.iv_swap).performClick();
        assertEquals("auto", selector.getSrcLanguage().code);
        assertEquals("zh-Hans", selector.getTargetLanguage().code);
        assertNull(PrefMachine.srcLang.getValue());
        // The refusal is reported by a toast built from not_match_languages with the target's
        // name.
        assertEquals(activity.getString(R.string.not_match_languages, "", "Chinese Simplified"), ShadowToast.getTextOfLatestToast());

        PrefMachine.srcLang.setValue("en");
        // Idling gives the selector time to take up the new stored source before the next click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        selector.findViewById(R.id.iv_swap).performClick();
        // The stored codes are exchanged and the target selector now shows English.
        assertEquals("zh-Hans", PrefMachine.srcLang.getValue());
        assertEquals("en", PrefMachine.targetLang.getValue());
        assertEquals("English", selector.spToLang.getText().toString());
    }

    @Test
    public void swapOnApplicationContextUsesHandedOnActivityAndNeedsTarget() {
        Activity activity = Host.open(Activity.class);
        PrefMachine.srcLang.setValue("en");
        // Built on the application context, so setActivity supplies the activity the selector
        // needs.
        SelectorLangBing selector = new SelectorLangBing(activity.getApplicationContext());
        selector.setActivity(activity);
        selector.start();
        BingLanguage target = selector.getTargetLanguage();

        // no target selected yet (as an order without one sets it): the swap does nothing
        selector.setLanguage(selector.getSrcLanguage(), null);
        selector.findViewById(R.id.iv_swap).performClick();
        assertEquals("en", PrefMachine.srcLang.getValue());

        selector.setLanguage(selector.getSrcLanguage(), target);
        // The swap takes effect only after the target is set back and the looper has idled; the
        // stored codes are then exchanged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        selector.findViewById(R.id.iv_swap).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(target.code, PrefMachine.srcLang.getValue());
        assertEquals("en", PrefMachine.targetLang.getValue());
    }
}
