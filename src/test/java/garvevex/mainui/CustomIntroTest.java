/*
 * Checks the intro on a first start. Opening the main screen comes first, so that Host.started can
 * hand over the intent it started for CustomIntro. Back is then ignored, next pages forward to the
 * last page and done finishes the intro.
 */
package garvevex.mainui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.github.paolorotolo.appintro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import garvevex.launcher.Host;

/** The first start shows the intro, which the user pages through and closes; later starts do not. */
@RunWith(RobolectricTestRunner.class)
public class CustomIntroTest {

    @Before
    public void setUp() {
        Host.server();
        Host.freshStorage();
    }

    @Test
    public void firstStartShowsTheIntroOnce() throws Exception {
        MainActivity main = Host.open(MainActivity.class);
        CustomIntro intro = Host.open(CustomIntro.class, Host.started(CustomIntro.class));
        // A back press on the intro must leave it running.
        intro.onBackPressed();
        assertFalse(intro.isFinishing());
        // Two taps on next move the pager from page 0 to page 2. Idling the main looper after each
        // tap lets the page change settle before the next visibility check.
        for (int page = 0; page < 2; page++) {
            assertEquals(View.VISIBLE, intro.findViewById(R.id.next).getVisibility());
            intro.findViewById(R.id.next).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, intro.getPager().getCurrentItem());
        intro.findViewById(R.id.done).performClick();
        assertTrue(intro.isFinishing());

        // A second main screen starts no activity, so the intro is not shown again.
        assertNull(shadowOf(Host.open(MainActivity.class)).getNextStartedActivity());
    }
}
