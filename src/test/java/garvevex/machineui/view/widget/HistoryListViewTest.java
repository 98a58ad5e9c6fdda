/*
 * Builds two history entries through MachineTranslateFragmentTest.translate and a second press of
 * go, stars the newer one, then opens the history dialog from the activity's menu. It checks a
 * row's height against its toolbar, sharing from a row, marking by tap, and deleting by
 * long-press, first on the favourites tab and then on the history tab. row lays the list out at a
 * fixed 480 by 800 before each child lookup. deleteRow answers the confirm dialog and reads the
 * deleted row's translation, and the waits on getCount follow the list as it updates after each
 * deletion.
 */
package garvevex.machineui.view.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.marstranslation.free.R;

import java.time.Duration;

import garvevex.launcher.Host;
import garvevex.machine.PrefMachine;
import garvevex.machine.api.bing.language.LanguageWrapper;
import garvevex.machineui.view.MachineTranslateFragmentTest;
import garvevex.mainui.MainActivity;

/**
 * The translate screen's history dialog lists history and favourites and deletes entries. Native graphics give
 * texts their real heights, which the rows' layout rests on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HistoryListViewTest {

    @Before
    public void setUp() {
        Host.server();
        Host.freshStorage();
    }

    @Test
    public void listsBothTabsAndDeletesFromEach() throws Exception {
        MainActivity activity = MachineTranslateFragmentTest.translate("good morning");
        ((TextView) activity.findViewById(R.id.ed_translate)).setText("thank you");
        activity.findViewById(R.id.iv_go).performClick();
        // The second translation is stored before the star is pressed, so ib_fav acts on the
        // result for thank you.
        Host.waitFor(() -> PrefMachine.historyList.getValue().size() == 2);
        activity.findViewById(R.id.ib_fav).performClick();

        shadowOf(activity).clickMenuItem(R.id.translate_history);
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's views are looked up once, and the same list and tabs are reused after each
        // tab switch.
        HistoryListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lv_history);
        View tabs = ShadowDialog.getLatestDialog().findViewById(R.id.history_tabs);
        Host.waitFor(() -> list.getCount() == 2);
        // a row of one-line texts is as high as its toolbar, whose share button hands on the row's translation
        View row = row(list, 0);
        View speak = row.findViewById(R.id.ib_speak);
        // Adds each ancestor's top up to the row, turning the speak button's bottom into row
        // coordinates; for example, bottom 40 inside a child at top 8 gives 48.
        int bottom = speak.getBottom();
        for (View parent = (View) speak.getParent(); parent != row; parent = (View) parent.getParent()) {
            bottom += parent.getTop();
        }
        assertTrue(bottom + " > " + row.getHeight(), bottom <= row.getHeight());
        // Clears earlier starts so that the next started activity is the share chooser.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        row.findViewById(R.id.ib_share).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The row at position 0 is the newer entry, so the shared text is the translation of thank
        // you.
        assertEquals("谢谢", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // a tap marks the row, a second tap unmarks it
        row.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(((LanguageWrapper) list.getItemAtPosition(0)).dirty);
        // Fetches the row again after a fresh layout instead of reusing the earlier view.
        row(list, 0).performClick();
        assertFalse(((LanguageWrapper) list.getItemAtPosition(0)).dirty);

        // ll2 shows the favourites, which hold only the starred entry.
        tabs.findViewById(R.id.ll2).performClick();
        Host.waitFor(() -> list.getCount() == 1);
        assertEquals("谢谢", deleteRow(list, 0));
        assertTrue(PrefMachine.favouriteList.getValue().isEmpty());
        Host.waitFor(() -> list.getCount() == 0);

        tabs.findViewById(R.id.ll1).performClick();
        Host.waitFor(() -> list.getCount() == 2);
        // Position 1 on the history tab is the older entry; once it is deleted, the newer
        // translation comes first.
        assertEquals("早上好", deleteRow(list, 1));
        assertEquals("谢谢", PrefMachine.historyList.getValue().getFirst().getTargetLang().getContent());
        Host.waitFor(() -> list.getCount() == 1);
    }

    /** The row at that position, once the list is laid out. */
    private static View row(HistoryListView list, int position) {
        // Width is exactly 480, and a height spec of 0 packs to UNSPECIFIED with size 0, so rows
        // take their own heights.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 480, 800);
        // getChildAt counts visible children, so the child index matches the position only while
        // the list sits at the top, as it does here.
        return list.getChildAt(position);
    }

    /** Long-presses the row, answers yes, and returns the row's translation. */
    private static String deleteRow(HistoryListView list, int position) {
        View row = row(list, position);
        row.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The row view is read after the deletion and still holds the text it was bound with,
        // which is the deleted entry's translation.
        return ((TextView) row.findViewById(R.id.tv_hist_target_lang)).getText().toString();
    }
}
