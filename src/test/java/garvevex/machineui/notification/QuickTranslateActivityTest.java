/*
 * Puts text on the clipboard, turns on the notification from Settings and clicks its translate
 * button. With overlays refused, QuickTranslateActivity first asks for the permission; once
 * granted, a popup shows the clip and its translation. The activity then finishes and the popup
 * stays attached.
 */
package garvevex.machineui.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import com.marstranslation.free.R;

import garvevex.launcher.Host;
import garvevex.mainui.SettingsActivity;

/** The notification the settings toggle turns on; its translate button pops up the clipboard text translated. */
@RunWith(RobolectricTestRunner.class)
public class QuickTranslateActivityTest {

    @Before
    public void setUp() {
        Host.server();
        Host.freshStorage();
    }

    @Test
    public void translateButtonAsksForOverlayThenShowsClipTranslated() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", "good morning"));
        Host.open(SettingsActivity.class).findViewById(R.id.ll_notif).performClick();
        // The notification the ll_notif toggle posts under this id.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(354232);
        // FLAG_NO_CLEAR keeps the notification from being cleared by the user.
        assertTrue((notification.flags & Notification.FLAG_NO_CLEAR) != 0);

        // Cleared so the next started activity is the one the button starts.
        shadowOf(app).clearNextStartedActivities();
        // Inflates the notification's RemoteViews into real views so its button can be clicked.
        notification.contentView.apply(app, null).findViewById(R.id.lin_translate).performClick();
        QuickTranslateActivity quick = Host.open(QuickTranslateActivity.class, shadowOf(app).getNextStartedActivity());
        // Overlays have not been allowed yet, so the activity's first act is to open the
        // overlay-permission settings screen.
        Intent permission = shadowOf(quick).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, permission.getAction());

        ShadowSettings.setCanDrawOverlays(true);
        // Answering the request after overlays are allowed makes the activity go on to the popup.
        shadowOf(quick).receiveResult(permission, Activity.RESULT_OK, null);
        PopupClipboardWindow popup = PopupClipboardWindow.instance;
        // The source text is shown at once; the translation arrives later.
        Host.waitFor(() -> popup.targetText.getText().toString().equals("早上好"));
        assertEquals("good morning", popup.sourceText.getText().toString());
        assertTrue(popup.rootView.isAttachedToWindow());
        // The popup's view remains in the window manager while the activity that made it finishes.
        assertTrue(quick.isFinishing());
    }
}
