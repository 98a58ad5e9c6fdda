/*
 * Exercises InstantTranslationTaskActivity against the local server, using accounts and orders
 * from TaskFixture. screen builds the activity from an intent and waits until its task has loaded;
 * confirm presses the positive button of the latest dialog. The first test has a translator claim
 * and complete a task, then the customer rates it. The second checks cancellation: the customer is
 * refunded, and the translator gives the task back. The last two check that a download-complete
 * broadcast updates the file row and that a DownloadbleFileAdapter row rebound to another file
 * keeps the newer file's text.
 */
package garvevex.human.mtclientui;

import static garvevex.human.mtclientui.task.TaskListsTest.open;
import static garvevex.human.mtclientui.task.TaskListsTest.tap;
import static garvevex.human.mtclientui.task.TaskListsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.marstranslation.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import retrofit.mime.TypedFile;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import garvevex.human.adapter.DownloadbleFileAdapter;
import garvevex.human.api.MtNonSecureClient;
import garvevex.human.api.order.OrderResponse;
import garvevex.human.api.response.specialreponseobjects.MtFile;
import garvevex.human.util.DownloadUtil;
import garvevex.launcher.Host;
import garvevex.mainui.MainActivity;
import garvevex.mainui.WebViewActivity;
import standin.Reply;

/** The task screen: claim, timer, complete, files, web page, rating; cancel by role. */
@RunWith(RobolectricTestRunner.class)
public class InstantTranslationTaskActivityTest {
    /**
     * A fresh fixture per test, created after the storage reset, supplies the customer and
     * translator accounts and the order helpers.
     */
    TaskFixture fixture;

    @Before
    public void setUp() {
        Host.server();
        Host.freshStorage();
        fixture = new TaskFixture();
    }

    /** The task screen as the order screen and the notifications open it, once the task is shown. */
    static ActivityController<InstantTranslationTaskActivity> screen(Intent intent) throws Exception {
        ActivityController<InstantTranslationTaskActivity> controller = Robolectric.buildActivity(InstantTranslationTaskActivity.class, intent).setup();
        // Waits for the task so that callers can read the screen's fields as soon as this returns.
        Host.waitFor(() -> controller.get().task != null);
        return controller;
    }

    static ActivityController<InstantTranslationTaskActivity> screen(int taskId) throws Exception {
        return screen(InstantTranslationTaskActivity.createIntent(RuntimeEnvironment.getApplication(), taskId));
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void translatorClaimsAndCompletesThenCustomerRates() throws Exception {
        int id = fixture.order("good morning world");
        TaskFixture.signIn(fixture.translator);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        open(main.get(), "Available");
        // The task screen is opened from its row in the Available list, the way a translator
        // reaches it.
        ActivityController<InstantTranslationTaskActivity> controller = screen(tap(main.get(), "#" + id + " "));
        main.pause().stop().destroy();
        InstantTranslationTaskActivity screen = controller.get();
        View page = screen.findViewById(R.id.language_view).getRootView();
        assertTrue(texts(page), texts(page).startsWith("#" + id + " English French Pending 3 words\nWaiting since "));
        // The file row and the text content appear after the header, so they get a wait of their
        // own.
        Host.waitFor(() -> texts(page).contains("text_" + id + ".txt Not downloaded 3 good morning world Claim now Open on the web "));

        screen.findViewById(R.id.bt_claim_now).performClick();
        // Waits until the reloaded task reports statusId 1 after the claim.
        Host.waitFor(() -> screen.task.statusId == 1);
        View timer = screen.findViewById(R.id.countdown_timer);
        assertEquals(View.VISIBLE, timer.getVisibility());
        String elapsed = texts(timer);
        // The real sleep lets wall-clock time pass and idleFor advances the looper by a second, so
        // the timer text must have changed and still end in " seconds ".
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(elapsed + " then " + texts(timer), !texts(timer).equals(elapsed) && texts(timer).endsWith(" seconds "));

        screen.findViewById(R.id.bt_submit_translation).performClick();
        // An empty translation is refused with this toast before any text is entered.
        assertEquals("This field cannot be empty.", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.et_translation)).setText("bonjour le monde");
        screen.findViewById(R.id.bt_submit_translation).performClick();
        Host.waitFor(() -> screen.task.statusId == 4);
        // Once the task reaches statusId 4, the countdown timer must be hidden.
        assertEquals(View.GONE, timer.getVisibility());
        Host.waitFor(() -> texts(page).contains("translation_" + id + ".txt Not downloaded 3 bonjour le monde Discussion Open on the web "));
        screen.findViewById(R.id.bt_web_detail).performClick();
        // The web button starts WebViewActivity with a url whose redirect ends in the translator
        // detail path for this task.
        assertTrue(Host.started(WebViewActivity.class).getStringExtra("url").endsWith("redirect=/translator/task/detail/" + id));
        controller.pause().stop().destroy();

        TaskFixture.signIn(fixture.customer);
        // The same task is reopened by id, now as the customer.
        controller = screen(id);
        InstantTranslationTaskActivity customerScreen = controller.get();
        Host.waitFor(() -> texts(customerScreen.findViewById(R.id.rv_files)).contains("bonjour le monde"));
        ((RatingBar) customerScreen.findViewById(R.id.rating_bar)).setRating(4);
        ((EditText) customerScreen.findViewById(R.id.et_comment)).setText("Thanks");
        customerScreen.findViewById(R.id.bt_complete).performClick();
        // Waits until the task carries ratings; the stored rate must be the 4 set on the bar, and
        // the feedback card must then be hidden.
        Host.waitFor(() -> customerScreen.task.ratings != null);
        assertEquals(4, customerScreen.task.ratings.rate, 0);
        assertEquals(View.GONE, customerScreen.findViewById(R.id.feedback_card).getVisibility());
        controller.pause().stop().destroy();
    }

    @Test
    public void customerCancelsTheOrderAndTranslatorGivesTheTaskBack() throws Exception {
        int ordered = fixture.order("one two three four");
        int claimed = fixture.order("five six");
        // The translator takes the second task, so the customer cancels an unclaimed order while
        // the translator gives back a claimed one.
        fixture.take(claimed, null);
        TaskFixture.signIn(fixture.customer);
        InstantTranslationTaskActivity screen = screen(ordered).get();
        screen.findViewById(R.id.bt_cancel_project).performClick();
        confirm();
        Host.waitFor(screen::isFinishing);
        assertEquals("Order cancelled, 0.16 credits refunded", ShadowToast.getTextOfLatestToast());
        assertEquals(49.92, Host.server().orders.credit(fixture.customerId), 1e-9);

        TaskFixture.signIn(fixture.translator);
        screen = screen(claimed).get();
        screen.findViewById(R.id.bt_cancel_project).performClick();
        confirm();
        Host.waitFor(screen::isFinishing);
        assertEquals("Task given back", ShadowToast.getTextOfLatestToast());
        InstantTranslationTaskActivity again = screen(claimed).get();
        // After being given back, the task reloads with statusId 5 and the Claim button visible
        // again.
        assertEquals(5, again.task.statusId);
        assertEquals(View.VISIBLE, again.findViewById(R.id.bt_claim_now).getVisibility());
    }

    @Test
    public void otherFilesDownloadWhereTheScreenFindsThemAgain() throws Exception {
        TaskFixture.signIn(fixture.customer);
        File notes = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.md");
        Files.write(notes.toPath(), "good morning".getBytes());
        // The file is uploaded directly through the non-secure service, and the order is placed
        // with its link, bypassing the order screens.
        String upload = MtNonSecureClient.getInstance().getService().uploadFile(new TypedFile("text/markdown", notes)).link;
        int id = TaskFixture.<OrderResponse>call(c -> TaskFixture.service().placeOrder("en", "fr", 1, 0, null, upload, 3, c)).taskIdResponses.get(0).task_id;
        ActivityController<InstantTranslationTaskActivity> controller = screen(id);
        InstantTranslationTaskActivity screen = controller.get();
        screen.findViewById(R.id.iv_download).performClick();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE));
        // The id of the request made by the click is taken as the request count minus one, and is
        // used both to read the request and in the broadcasts below.
        long download = downloads.getRequestCount() - 1;
        File local = new File(DownloadUtil.externalStorageDir, id + "/notes.md");
        // Robolectric gives each test its own storage folder, so only the part below it is compared
        assertTrue(shadowOf(downloads.getRequest(download)).getDestination().getPath()
                .endsWith(local.getParentFile().getParentFile().getName() + "/" + id + "/notes.md"));
        // The test writes the file where the download would land, so the screen finds it once the
        // completion broadcast for this id arrives.
        Files.write(local.toPath(), "good morning".getBytes());
        // the end of a download removed meanwhile (cancelled from its notification) comes first
        screen.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, download + 1));
        shadowOf(Looper.getMainLooper()).idle();
        // The broadcast for the real id must leave the more-menu icon visible.
        screen.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, download));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ic_menu_more).getVisibility());
        controller.pause().stop().destroy();

        // A new screen for the same task must list notes.md with its local path, so the downloaded
        // state outlives the first activity.
        assertTrue(texts(screen(id).get().findViewById(R.id.rv_files)).startsWith("notes.md " + local.getAbsolutePath() + " 2 "));
    }

    static MtFile textFile(String name) {
        MtFile file = new MtFile();
        file.name = name;
        // The location points at the local server, so the adapter fetches the file text from the
        // routes the test sets up.
        file.location = Host.server().url() + name;
        return file;
    }

    @Test
    public void aTextRowRecycledForAnotherFileKeepsThatFilesText() throws Exception {
        CountDownLatch held = new CountDownLatch(1);
        AtomicBoolean answered = new AtomicBoolean();
        // held.txt answers only after the latch is released, so its old text arrives after
        // now.txt's new text.
        Host.server().route("GET", "/held.txt", r -> {
            held.await();
            answered.set(true);
            return Reply.bytes(200, "text/plain", "old text".getBytes());
        });
        Host.server().route("GET", "/now.txt", r -> Reply.bytes(200, "text/plain", "new text".getBytes()));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView.Adapter adapter = new DownloadbleFileAdapter(activity, Arrays.asList(textFile("held.txt"), textFile("now.txt")), null);
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        TextView content = holder.itemView.findViewById(R.id.tv_content);
        adapter.onBindViewHolder(holder, 0);
        // scrolled: the row's holder shows the other file before the first one's text has come
        adapter.onBindViewHolder(holder, 1);
        // The row must first show the second file's text.
        Host.waitFor(() -> "new text".equals(content.getText().toString()));
        held.countDown();
        Host.waitFor(answered::get);
        // After the held reply is sent, the sleep and idle let any late update from the first bind
        // reach the main looper; the row must still show the new text.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("new text", content.getText().toString());
    }
}
