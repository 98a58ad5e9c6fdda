/*
 * Exercises the speech screen opened from MainActivity's drawer, giving Microphone speech, silence
 * or a hum and reading the panel's title, source and translation views. setUp fixes English as
 * source and French as target, and tearDown restores BingAuth's keys and account. Tests that
 * record set what the microphone hears before open. open sets the record-audio permission before
 * the activity starts, and recordTitle waits until the title leaves the waiting text. One test
 * calls FFT.fftBytes directly and checks its output lengths.
 */
package garvevex.machineui.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.marstranslation.free.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import garvevex.launcher.Host;
import garvevex.launcher.Microphone;
import garvevex.launcher.Ui;
import garvevex.machine.PrefMachine;
import garvevex.machine.api.bing.BingAuth;
import garvevex.machine.utils.fft.FFT;
import garvevex.mainui.MainActivity;

/** The speech screen recognises what is said into the microphone and translates it. */
@RunWith(RobolectricTestRunner.class)
public class SpeechFragmentTest {
    /**
     * Original keys, captured at class load so tearDown can put them back after
     * refusedKeyWithNoAccountLeft replaces them.
     */
    static final String[] KEYS = BingAuth.keys;
    MainActivity activity;
    View panel;

    @Before
    public void setUp() {
        Host.server();
        Host.freshStorage();
        PrefMachine.srcLang.setValue("en");
        PrefMachine.targetLang.setValue("fr");
    }

    @After
    public void tearDown() {
        BingAuth.keys = KEYS;
        BingAuth.account = 0;
    }

    /** Opens the speech screen from the drawer, the microphone granted or refused. */
    void open(boolean granted) throws Exception {
        if (granted) {
            // The permission is set before Ui.start, so it is already in place when the activity
            // is created.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        }
        activity = Ui.start();
        Ui.tap(activity.getWindow().getDecorView(), activity.getString(R.string.speech_recog));
        // The speech panel is the container's first child; refusedMicrophoneShowsTheMessage checks
        // that the container stays empty when no panel is added.
        panel = ((ViewGroup) activity.findViewById(R.id.ll_container)).getChildAt(0);
    }

    /** Records, then waits for the title that follows. */
    String recordTitle() throws Exception {
        Microphone.record(panel);
        final TextView title = panel.findViewById(R.id.tv1);
        // Loops until the title is anything but the waiting text, so the returned title is
        // whatever outcome follows it.
        Host.waitFor(() -> !title.getText().toString().equals(activity.getString(R.string.waiting_for_speech_result)));
        return title.getText().toString();
    }

    @Test
    public void spokenEnglishIsRecognisedAndTranslated() throws Exception {
        Microphone.say("how are you");
        open(true);
        Microphone.record(panel);
        final TextView translated = panel.findViewById(R.id.tv_translated);
        // Waits for a non-empty translation before reading either view.
        Host.waitFor(() -> translated.getText().length() > 0);
        assertEquals("How are you.", ((TextView) panel.findViewById(R.id.tv_source)).getText().toString());
        // The recognised source comes back capitalised with a final period, and the translation
        // keeps that period.
        assertEquals("comment ça va.", translated.getText().toString());
    }

    @Test
    public void silenceEndsWithNoSpeech() throws Exception {
        Microphone.say("");
        open(true);
        assertEquals(activity.getString(R.string.no_speech), recordTitle());
    }

    @Test
    public void refusedKeyWithNoAccountLeft() throws Exception {
        BingAuth.keys = new String[]{"revoked"};
        Microphone.say("");
        open(true);
        // With the only key revoked, the title names the missing account rather than no_speech,
        // even though the input is silent.
        assertEquals(activity.getString(R.string.no_bing_account), recordTitle());
    }

    @Test
    public void tooManyEmptyResults() throws Exception {
        Microphone.hum();
        open(true);
        // Thirteen rounds each end in no_speech with the no-result view shown, followed by a
        // retry; the fourteenth recording ends with the too_many_retries toast instead.
        for (int i = 0; i < 13; i++) {
            assertEquals(activity.getString(R.string.no_speech), recordTitle());
            assertEquals(View.VISIBLE, panel.findViewById(R.id.tv_no_result).getVisibility());
            Ui.tap(panel, activity.getString(R.string.retry));
        }
        Microphone.record(panel);
        Host.waitFor(() -> activity.getString(R.string.too_many_retries).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void retryGivesUpTheRecording() throws Exception {
        Microphone.say("how are you");
        open(true);
        // Starts recording and then retries at once, so the recording is given up before any
        // answer to it.
        Ui.tap(panel, activity.getString(R.string.start_recording));
        Ui.tap(panel, activity.getString(R.string.retry));
        // past the speak-now refresh, and time for the service to answer what was heard
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Looper time covers the timed refresh, and Thread.sleep gives work outside the main
        // looper real time to finish; the last idle delivers anything that work posted.
        Thread.sleep(3000);
        shadowOf(Looper.getMainLooper()).idle();
        // If the abandoned recording's answer had been shown, the title would not be back at
        // ready.
        assertEquals(activity.getString(R.string.ready), ((TextView) panel.findViewById(R.id.tv1)).getText().toString());
    }

    /** The spectrum of a microphone chunk takes as many samples as fit, up to 1024. */
    @Test
    public void spectrumOfShortAndLongChunks() {
        // A 4096-byte chunk yields 2048 values and a 200-byte chunk yields 128: one case above the
        // cap and one below it.
        assertEquals(2048, FFT.fftBytes(new byte[4096]).length);
        assertEquals(128, FFT.fftBytes(new byte[200]).length);
    }

    @Test
    public void refusedMicrophoneShowsTheMessage() throws Exception {
        open(false);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The test answers the recorded request itself, returning its code and permissions
        // together with a denial.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.open_microphone_permission_error), ShadowToast.getTextOfLatestToast());
        // No panel was added to the container after the refusal.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.ll_container)).getChildCount());
    }
}
