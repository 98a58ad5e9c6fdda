/*
 * Runs the translate screen end to end: the microphone source is installed before the app starts,
 * the recording dialog is opened and fed speech, and Send puts the recognised text in the box and
 * triggers the translation.
 */
package garvevex.machineui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.marstranslation.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import garvevex.launcher.Host;
import garvevex.launcher.Microphone;
import garvevex.launcher.Ui;
import garvevex.machine.PrefMachine;
import garvevex.mainui.MainActivity;

/** What is said into the translate screen's microphone becomes the text to translate. */
@RunWith(RobolectricTestRunner.class)
public class MicrophoneRecognitionDialogTest {

    @Test
    public void spokenTextIsPutInTheBoxAndTranslated() throws Exception {
        Host.server();
        Host.freshStorage();
        PrefMachine.srcLang.setValue("en");
        PrefMachine.targetLang.setValue("fr");
        // With the permission granted up front, recording starts without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // This must come before the activity starts, so every AudioRecord opened later reads this
        // speech and then silence.
        Microphone.say("how are you");
        final MainActivity activity = Ui.start();
        Ui.tap(activity.getWindow().getDecorView(), activity.getString(R.string.machine_fragment_title));
        activity.findViewById(R.id.iv_file).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        final View panel = dialog.getWindow().getDecorView();
        // Returns only after the speech plus 16000 bytes of silence (one second at 8 kHz, 16-bit)
        // have been read.
        Microphone.record(panel);
        // tap returns false until a view labelled Send exists, so this waits for recognition to
        // finish.
        Host.waitFor(() -> Ui.tap(panel, activity.getString(R.string.send)));
        assertFalse(dialog.isShowing());
        final TextView translated = activity.findViewById(R.id.tv_translate);
        Host.waitFor(() -> translated.getText().length() > 0);
        // The recognised text arrives capitalised and ending with a full stop.
        assertEquals("How are you.", ((TextView) activity.findViewById(R.id.ed_translate)).getText().toString());
        assertEquals("comment ça va.", translated.getText().toString());
    }
}
