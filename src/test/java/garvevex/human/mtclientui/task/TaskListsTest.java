/*
 * Drives the main screen under Robolectric for a signed-in customer and for a signed-in
 * translator, opening each task list from the drawer and reading its rows back as plain text.
 * setUp places three orders and moves two of them along, so each of the customer's three lists
 * should hold exactly one row. The static helpers chain together: open clicks a drawer item and
 * waits for rows, texts flattens a row into words, title proves the toolbar button opens the
 * drawer, and tap returns the intent a row starts. The last test checks that a detached list
 * ignores refresh events until its view is attached again.
 */
package garvevex.human.mtclientui.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.marstranslation.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import garvevex.common.BusProvider;
import garvevex.human.api.order.Order;
import garvevex.human.mtclientui.InstantTranslationTaskActivity;
import garvevex.human.mtclientui.TaskFixture;
import garvevex.human.store.tasks.UserTasksStoreKeeper;
import garvevex.launcher.Host;
import garvevex.mainui.MainActivity;

/** The task lists of the drawer, for a customer and for a translator. */
@RunWith(RobolectricTestRunner.class)
public class TaskListsTest {
    /**
     * Shared helper that places orders and moves them along; the three ints below are the task ids
     * it returns.
     */
    TaskFixture fixture;
    int pending;
    int progress;
    int done;

    @Before
    public void setUp() throws Exception {
        // Host.server points the app's clients at the local server once per JVM; freshStorage then
        // closes screens left open by earlier tests and clears stored values and the logged user,
        // so every test starts from the same three tasks.
        Host.server();
        Host.freshStorage();
        fixture = new TaskFixture();
        pending = fixture.order("one two");
        progress = fixture.order("three four");
        done = fixture.order("five six");
        // Taking with null leaves the task in progress, while taking with a translation text moves
        // it on to the completed lists, as the expectations in both list tests show.
        fixture.take(progress, null);
        fixture.take(done, "cinq six");
    }

    /** Opens the visible drawer item of that title and returns the texts of the list's rows once loaded. */
    public static List<String> open(MainActivity main, String title) throws Exception {
        ViewGroup items = main.findViewById(R.id.ll_group_human);
        // Only visible items count, and the loop does not stop at the first match, so every
        // visible item with exactly that title is clicked.
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            if (item.getVisibility() == View.VISIBLE && ((TextView) item.findViewById(R.id.tv_title)).getText().toString().equals(title)) {
                item.performClick();
            }
        }
        // Lets the click's fragment change run before polling for the list.
        shadowOf(Looper.getMainLooper()).idle();
        // An empty list never satisfies this, so a list with no rows ends in the 20-second timeout
        // of Host.waitFor rather than an empty result.
        Host.waitFor(() -> {
            RecyclerView list = main.findViewById(R.id.rv_task);
            return list != null && list.getChildCount() > 0;
        });
        // Looked up again because the list inside the condition is local to it; rows are read in
        // the order they are laid out.
        RecyclerView list = main.findViewById(R.id.rv_task);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(texts(list.getChildAt(i)));
        }
        return rows;
    }

    /** The shown texts of a view and its children, space-separated. */
    public static String texts(View view) {
        // A hidden view and all its children add nothing, so a row's text holds only what is
        // shown.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // Each TextView adds its text and one trailing space, which is why every expected row
        // string ends with a space: a row with texts "English to French" and "Today" gives
        // "English to French Today ".
        String text = view instanceof TextView ? ((TextView) view).getText() + " " : "";
        // The instanceof check sits in the loop condition so non-groups skip it; children are read
        // depth first, after the parent's own text.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text += texts(((ViewGroup) view).getChildAt(i));
        }
        return text;
    }

    /** The title on the shown list's toolbar, once its drawer button has opened the drawer (closed again). */
    static String title(MainActivity main) {
        Toolbar toolbar = main.toolbar;
        assertTrue(toolbar.isShown());
        // The toolbar must sit inside a DrawerLayout; otherwise the walk reaches a parent that is
        // not a View and the cast fails.
        View drawer = toolbar;
        while (!(drawer instanceof DrawerLayout)) {
            drawer = (View) drawer.getParent();
        }
        // Clicks every ImageButton child of the toolbar, which is how its drawer button is reached
        // without an id.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // no frame is drawn here, so the drawer's slide is finished by hand
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Moves the drawer's settling slide to its end, so the open check below sees the finished
        // state.
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
        // The drawer being open proves the clicked button is the drawer toggle; closing it without
        // animation leaves the next open call a closed drawer at once.
        assertTrue(((DrawerLayout) drawer).isDrawerOpen(GravityCompat.START));
        ((DrawerLayout) drawer).closeDrawer(GravityCompat.START, false);
        return ((TextView) toolbar.findViewById(R.id.tv_title)).getText().toString();
    }

    /** The row of that task, tapped; returns the intent it starts. */
    public static Intent tap(MainActivity main, String rowStart) throws Exception {
        // Matches by prefix and clicks every matching row, so a prefix such as "English" taps each
        // row that starts with it.
        RecyclerView list = main.findViewById(R.id.rv_task);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).startsWith(rowStart)) {
                list.getChildAt(i).performClick();
            }
        }
        // Host.started drains the started intents, skips those for other activity classes and
        // waits until one for this class appears.
        return Host.started(InstantTranslationTaskActivity.class);
    }

    /** The main screen of the signed-in customer, once the order screen it opens first has its languages. */
    ActivityController<MainActivity> customerMain() throws Exception {
        // Signing in before the activity is built makes the main screen start with the customer's
        // drawer items.
        TaskFixture.signIn(fixture.customer);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // the order screen's languages come before another screen is chosen
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Order.getInstance stays null or without a target until the order screen has loaded its
        // languages, so this waits for both.
        Host.waitFor(() -> Order.getInstance() != null && Order.getInstance().getTargetLanguage() != null);
        return controller;
    }

    @Test
    public void customerListsFromTheDrawer() throws Exception {
        ActivityController<MainActivity> controller = customerMain();
        MainActivity main = controller.get();

        List<String> rows = open(main, "Pending");
        assertEquals("Pending", title(main));
        assertEquals(1, rows.size());
        // "Today" appears because the orders were placed during setUp of the same run.
        assertTrue(rows.get(0), rows.get(0).startsWith("English to French Waiting for a translator Today "));
        rows = open(main, "In progress");
        assertEquals("In progress", title(main));
        assertEquals(1, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("English to French In progress Today "));
        rows = open(main, "Completed");
        assertEquals("Completed", title(main));
        assertEquals(1, rows.size());
        // A completed row shows two times, each as "Today" plus HH:MM, matched by the two groups
        // of the pattern.
        assertTrue(rows.get(0), rows.get(0).matches("English to French Completed Today \\d\\d:\\d\\d Today \\d\\d:\\d\\d "));
        // The task_id extra must be the completed task's id; the default 0 is used when the extra
        // is missing.
        assertEquals(done, tap(main, "English").getIntExtra("task_id", 0));
        controller.pause().stop().destroy();
    }

    @Test
    public void translatorListsFromTheDrawer() throws Exception {
        TaskFixture.signIn(fixture.translator);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // a translator starts on the available projects, which other customers' orders may share
        Host.waitFor(() -> main.findViewById(R.id.rv_task) != null && ((RecyclerView) main.findViewById(R.id.rv_task)).getChildCount() > 0);
        assertEquals("Available projects", title(main));
        List<String> rows = open(main, "Available");
        // Only the first row is checked; the test expects the pending order to lead the available
        // list.
        assertTrue(rows.toString(), rows.get(0).startsWith("#" + pending + " English to French 2 words Waiting since "));

        rows = open(main, "In progress");
        assertEquals("In progress", title(main));
        assertEquals(1, rows.size());
        // The translator's in-progress row says "Claimed" where the customer's row says "In
        // progress".
        assertTrue(rows.get(0), rows.get(0).startsWith("#" + progress + " English to French 2 words Claimed "));
        rows = open(main, "Completed");
        assertEquals("Completed", title(main));
        assertEquals(1, rows.size());
        // The translator's completed row carries a single time, unlike the customer's two.
        assertTrue(rows.get(0), rows.get(0).matches("#" + done + " English to French 2 words Today \\d\\d:\\d\\d "));
        assertEquals(done, tap(main, "#" + done).getIntExtra("task_id", 0));
        controller.pause().stop().destroy();
    }

    @Test
    public void aListTakesEventsOnlyWhileItHasItsView() throws Exception {
        ActivityController<MainActivity> controller = customerMain();
        MainActivity main = controller.get();
        open(main, "Pending");
        FragmentManager fragments = main.getSupportFragmentManager();
        // The list fragment shown in the ll_fragment container, the one open just switched to.
        Fragment list = fragments.findFragmentById(R.id.ll_fragment);
        // its view goes and comes back while the fragment stays, as a retained list's on rotation
        fragments.beginTransaction().detach(list).commitNow();
        // With its view detached, a refresh event must not start a load, so the pending store
        // stays idle.
        BusProvider.getInstance().post(new TaskFragmentAll.TaskNeedRefreshEvent());
        assertFalse(UserTasksStoreKeeper.pendingStore.loading);
        fragments.beginTransaction().attach(list).commitNow();
        // Once attached, the same event starts a load straight away, within the post call, as the
        // immediate assertion shows.
        BusProvider.getInstance().post(new TaskFragmentAll.TaskNeedRefreshEvent());
        assertTrue(UserTasksStoreKeeper.pendingStore.loading);
        // Waits for that load to finish so its request does not run on into the next test.
        Host.waitFor(() -> !UserTasksStoreKeeper.pendingStore.loading);
        controller.pause().stop().destroy();
    }
}
