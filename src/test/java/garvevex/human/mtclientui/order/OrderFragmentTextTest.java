/*
 * Exercises the customer's order form on MainActivity: typed text, a picked text file, a
 * microphone recording and text handed in by intent are each quoted, and over-long text or a
 * source with no targets stops the order before payment. openForm creates and logs in a new
 * customer, builds the activity and waits for the language pair, keeping the controller in the
 * static form so that closeForm, run after each test and by other test classes, can destroy it.
 * The Microphone shadow replaces MediaRecorder for the whole class, and setUp resets its static
 * state. From English to Chinese, each word costs $0.05.
 */
package garvevex.human.mtclientui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import com.marstranslation.free.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import garvevex.common.api.auth.Credentials;
import garvevex.human.api.order.Order;
import garvevex.human.api.order.UploadableFile;
import garvevex.human.language.MtLanguage;
import garvevex.human.mtclientui.buycredit.OrderPayable;
import garvevex.human.mtclientui.buycredit.PendingPaymentActivity;
import garvevex.human.store.PendingOrderStore;
import garvevex.launcher.Host;
import garvevex.mainui.MainActivity;

/** The order form, MainActivity's default screen for a customer, quotes text, files and recordings. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OrderFragmentTextTest.Microphone.class)
public class OrderFragmentTextTest {

    /**
     * The recorder's file holds three seconds of sound once stopped (the framework's shadow writes none). As a
     * device's, it cannot start while the microphone is busy, and cannot stop before it has captured anything.
     */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        /**
         * Static so a test can make the next start fail; setUp resets it because it outlives each
         * test.
         */
        static boolean busy;
        /**
         * The recorder that started last, so a test can wait until recording has begun and read
         * its state.
         */
        static Microphone last;
        /**
         * Wall-clock start time in milliseconds, read by stop.
         */
        long started;

        @Implementation
        protected void start() {
            if (busy) {
                throw new IllegalStateException();
            }
            super.start();
            started = System.currentTimeMillis();
            last = this;
        }

        @Implementation
        protected void stop() {
            // Uses wall time, so a test must sleep, not idle the looper, to get past the 300 ms.
            if (System.currentTimeMillis() - started < 300) {
                throw new RuntimeException("stop failed.");
            }
            super.stop();
            try {
                // Writes a few bytes so the output file exists and is not empty when the app
                // uploads it.
                Files.write(new File(getOutputPath()).toPath(), new byte[]{0, 0, 0, 32});
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // Registers a 3000 ms duration for this file's path, which the form shows as 0:03 and
            // prices as a three-second recording.
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                    Uri.parse(getOutputPath())), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        }
    }

    /**
     * Static so closeForm can reach the controller from other test classes.
     */
    static ActivityController<MainActivity> form;
    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Microphone.busy = false;
        Microphone.last = null;
        Host.server();
        Host.freshStorage();
    }

    @After
    public void tearDown() {
        closeForm();
    }

    /** Closes the form, so it leaves the bus and no later test's events reach it. */
    public static void closeForm() {
        form.pause().stop().destroy();
    }

    /** A new customer, logged in, on MainActivity's default screen with an empty order once its language pair has loaded. */
    public static MainActivity openForm() throws Exception {
        return openForm(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    static MainActivity openForm(Intent intent) throws Exception {
        // Pending orders from earlier tests are cleared so the form starts with an empty order.
        PendingOrderStore.clearPendingOrders();
        String email = "c" + System.nanoTime() + "@mail.example";
        Host.server().addUser(email, "secret", "Ann", false);
        Credentials.login(email, "secret");
        form = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity activity = form.get();
        // Runs 100 ms of main-looper work so the activity's posted start-up tasks run before the
        // wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The form is ready once the order exists and its target language has loaded.
        Host.waitFor(() -> Order.getInstance() != null && Order.getInstance().getTargetLanguage() != null);
        return activity;
    }

    /** Waits until the app has started an activity of this class, passing over the others it started. */
    public static void waitForText(Activity activity, int id, String text) throws Exception {
        // Polls until the TextView with this id shows exactly text, so an earlier quote still on
        // screen keeps it waiting.
        Host.waitFor(() -> text.equals(((TextView) activity.findViewById(id)).getText().toString()));
    }

    void type(String text) {
        ((TextView) activity.findViewById(R.id.tv_text)).setText(text);
    }

    @Test
    public void typedTextIsQuotedAndAPickedTextFileGivesItsWords() throws Exception {
        activity = openForm();
        assertEquals("English", ((TextView) activity.findViewById(R.id.sp_from_lang)).getText().toString());
        assertEquals("Chinese", ((TextView) activity.findViewById(R.id.sp_to_lang)).getText().toString());
        type("one two three four five six seven eight nine ten eleven twelve");
        // 12 words at $0.05 each give $0.60, shown with the word count and a 30-minute time.
        waitForText(activity, R.id.tv_price, "$0.60");
        assertEquals("12", ((TextView) activity.findViewById(R.id.tv_result)).getText().toString());
        assertEquals("30 minutes", ((TextView) activity.findViewById(R.id.tv_time)).getText().toString());

        activity.findViewById(R.id.ib_file).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri picked = Uri.parse("content://com.android.providers.downloads.documents/document/My%20letter.txt");
        // Serves the picked file's content for its URI, so the form reads the 11 words from it.
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(
                "Hello there, this letter has eleven words in all to translate.".getBytes("UTF-8")));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // 11 words give $0.55, and the picked file replaces the typed text.
        waitForText(activity, R.id.tv_price, "$0.55");
        assertEquals("", ((TextView) activity.findViewById(R.id.tv_text)).getText().toString());

        activity.findViewById(R.id.rl_done).performClick();
        // The payable handed to the payment screen carries the file's word count, its price and
        // the file itself.
        OrderPayable payable = (OrderPayable) Host.started(PendingPaymentActivity.class).getSerializableExtra("payable");
        assertEquals(11, payable.placeOrderDetails.wordCount);
        assertEquals(0.55, payable.getAmount(), 0.001);
        assertEquals(1, payable.placeOrderDetails.fileMap.size());
    }

    /** Taps the microphone and, in the dialog it opens, Start. */
    Dialog startRecording() {
        // Grants both permissions up front so the tap opens the dialog instead of asking for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        activity.findViewById(R.id.ib_mic).performClick();
        // Idles so the dialog the tap posts is showing before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_first).performClick();
        return dialog;
    }

    @Test
    public void recordingIsUploadedAndQuotedAtFiveWordsASecond() throws Exception {
        activity = openForm();
        Dialog dialog = startRecording();
        Thread.sleep(1100); // recordings under a second (wall time) are dropped
        dialog.findViewById(R.id.tv_second).performClick();
        // Waits for exactly one upload task in state 3 before reading it.
        Host.waitFor(() -> Order.getInstance().orderFileManager.getFileUploadTasks().size() == 1
                && Order.getInstance().orderFileManager.getFileUploadTasks().get(0).getState() == 3);
        UploadableFile recording = Order.getInstance().orderFileManager.getFileUploadTasks().get(0);
        assertTrue(recording.isAudio());
        assertFalse(dialog.isShowing());
        // Three seconds at five words a second count as 15 words, and 15 × $0.05 = $0.75.
        waitForText(activity, R.id.tv_price, "$0.75");
        assertEquals("0:03", ((TextView) activity.findViewById(R.id.tv_result)).getText().toString());

        // played back with a second tap while it loads: the first player is let go, one plays
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // The file plays for 3000 ms after a 100 ms preparation, so both taps below land while the
        // first player is still preparing.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording.getFilePath()), new ShadowMediaPlayer.MediaInfo(3000, 100));
        activity.findViewById(R.id.iv_progress_icon).performClick();
        activity.findViewById(R.id.iv_progress_icon).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(2, players.size());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertTrue(players.get(1).isPlaying());
    }

    @Test
    public void aRecordingStoppedAtOnceFreesTheMicrophoneAndABusyOneClosesTheDialog() throws Exception {
        activity = openForm();
        Dialog dialog = startRecording();
        // Waits until the shadow has started, so the stop tapped right after falls inside 300 ms
        // and fails.
        Host.waitFor(() -> Microphone.last != null);
        dialog.findViewById(R.id.tv_second).performClick();
        // Even after the failed stop the recorder is released, which frees the microphone for the
        // next start.
        Host.waitFor(() -> Microphone.last.getState() == ShadowMediaRecorder.STATE_RELEASED);

        dialog.dismiss();
        Microphone.busy = true; // its recorder fails with no message
        // Two seconds of main-looper time pass before the microphone is tapped again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Dialog busy = startRecording();
        // The start throws, the dialog closes by itself with the record-error toast, and no upload
        // task is added.
        Host.waitFor(() -> !busy.isShowing());
        assertEquals(activity.getString(R.string.record_error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, Order.getInstance().orderFileManager.getFileUploadTasks().size());
    }

    @Test
    public void over300WordsAndASourceWithoutTargetsAreRefused() throws Exception {
        activity = openForm();
        StringBuilder words = new StringBuilder();
        // 301 words, one over the limit.
        for (int i = 0; i < 301; i++) {
            words.append("word ");
        }
        type(words.toString());
        waitForText(activity, R.id.tv_result, "301");
        // Clears recorded toasts so the assert reads only the one from this tap.
        ShadowToast.reset();
        activity.findViewById(R.id.rl_done).performClick();
        assertEquals("字数最多为300", ShadowToast.getTextOfLatestToast());

        type("hello");
        activity.findViewById(R.id.rl_source).performClick();
        // The language list is the second child of the alert dialog's view.
        ListView languages = (ListView) ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(1);
        for (int i = 0; i < languages.getCount(); i++) {
            if ("Russian".equals(((MtLanguage) languages.getItemAtPosition(i)).name)) {
                shadowOf(languages).performItemClick(i);
            }
        }
        // With Russian as the source, the target's code becomes "nil", a source without targets.
        Host.waitFor(() -> "nil".equals(Order.getInstance().getTargetLanguage().code));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.findViewById(R.id.rl_done).performClick();
        assertEquals(activity.getString(R.string.select_a_source_language), ShadowToast.getTextOfLatestToast());
        // Drains every activity started so far and checks that none of them is the payment screen.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertNotEquals(PendingPaymentActivity.class.getName(), i.getComponent().getClassName());
        }
    }

    /** The result toolbar's human translation button hands its text and language pair to the form. */
    @Test
    public void handedOnTextAndLanguagesFillTheForm() throws Exception {
        activity = openForm(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("action",
                "translate_text_human").putExtra("data", "good morning").putExtra("src", "en").putExtra("target", "ja"));
        // Each poll also runs 100 ms of main-looper work, so posted language updates get to run
        // while waiting.
        Host.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return "ja".equals(Order.getInstance().getTargetLanguage().code);
        });
        waitForText(activity, R.id.sp_to_lang, "Japanese");
        // Two words from English to Japanese quote $0.12, $0.06 a word.
        waitForText(activity, R.id.tv_price, "$0.12");
        assertEquals("good morning", ((TextView) activity.findViewById(R.id.tv_text)).getText().toString());
    }
}
