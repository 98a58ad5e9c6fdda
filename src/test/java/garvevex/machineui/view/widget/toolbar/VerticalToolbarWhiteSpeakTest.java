/*
 * Checks the speak button under the translation. Audio written to an AudioTrack must match a
 * cached raw file, the track must be released after playing, a target without a voice gives a
 * toast, and an overlong text gives another. translate sets the target before opening MainActivity
 * with the translate_text action and waits for non-empty result text, so each test starts from a
 * shown translation. Played bytes are collected through ShadowAudioTrack's data listener.
 */
package garvevex.machineui.view.widget.toolbar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioTrack;
import android.os.Looper;
import android.widget.TextView;

import com.marstranslation.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import garvevex.launcher.Host;
import garvevex.machine.PrefMachine;
import garvevex.mainui.MainActivity;

/** The result toolbar's speak button reads the translation aloud. */
@RunWith(RobolectricTestRunner.class)
public class VerticalToolbarWhiteSpeakTest {
    MainActivity activity;

    @Before
    public void setUp() {
        Host.server();
        Host.freshStorage();
    }

    /** Opens the translate screen as the app does with a text to translate, and waits for the result. */
    void translate(String text, String target) throws Exception {
        // Set before the activity opens, so the first translation already uses this target.
        PrefMachine.targetLang.setValue(target);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("action", "translate_text").putExtra("data", text);
        activity = Host.open(MainActivity.class, intent);
        Host.waitFor(() -> ((TextView) activity.findViewById(R.id.tv_translate)).getText().length() > 0);
    }

    @Test
    public void speaksTheTranslation() throws Exception {
        translate("good morning", "fr");
        final ByteArrayOutputStream played = new ByteArrayOutputStream();
        final AudioTrack[] track = new AudioTrack[1];
        // Captures the track and every byte written to it; the stream joins writes that arrive in
        // several pieces.
        ShadowAudioTrack.addAudioDataListener((t, data, format) -> {
            track[0] = t;
            played.write(data, 0, data.length);
        });
        activity.findViewById(R.id.ib_speak).performClick();
        Host.waitFor(() -> played.size() > 0);
        // The cache file name is built from the voice locale and the text's hashCode, so this is
        // the file for the speech of bonjour.
        File file = new File(activity.getCacheDir(), "fr-FR-" + "bonjour".hashCode() + ".raw");
        assertArrayEquals(Files.readAllBytes(file.toPath()), played.toByteArray());
        // the track is let go once the sound has played
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(file.length() / 32 + 200));
        // A released AudioTrack reports STATE_UNINITIALIZED.
        assertEquals(AudioTrack.STATE_UNINITIALIZED, track[0].getState());
    }

    @Test
    public void languageWithoutVoice() throws Exception {
        translate("good morning", "ht");
        activity.findViewById(R.id.ib_speak).performClick();
        // The toast is read right after the click with no wait.
        assertEquals(activity.getString(R.string.no_voice_output), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void textTooBig() throws Exception {
        // 150 copies of the 13-character "good morning " give a 1950-character source.
        translate(new String(new char[150]).replace("\0", "good morning "), "fr");
        activity.findViewById(R.id.ib_speak).performClick();
        // Unlike the case with no voice, this toast is waited for.
        Host.waitFor(() -> activity.getString(R.string.tts_text_too_big).equals(ShadowToast.getTextOfLatestToast()));
    }
}
