/*
 * Creates a task that is claimed and completed, polls its updates as the customer, and checks that
 * the notification screen lists them, opens the task of a tapped row and clears them from its
 * menu.
 */
package garvevex.human.mtclientui;

import static garvevex.human.mtclientui.task.TaskListsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.marstranslation.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import garvevex.common.pubnub.PubNubStore;
import garvevex.common.pubnub.PubnubMessage;
import garvevex.launcher.Host;

/** The polled task updates are listed, open their task and can be cleared (nothing in the app starts this screen). */
@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    @Before
    public void setUp() {
        Host.server();
        Host.freshStorage();
    }

    @Test
    public void polledUpdatesOpenTheirTask() throws Exception {
        // Ordering and completing the task yields two updates for the customer: in progress, then
        // completed.
        TaskFixture fixture = new TaskFixture();
        int id = fixture.order("good morning");
        fixture.take(id, "bonjour");
        TaskFixture.signIn(fixture.customer);
        // as the update service does on its alarm
        PubNubStore.poll();
        List<PubnubMessage> messages = PubNubStore.getMessages();
        assertEquals(2, messages.size());
        // Both rows carry this project, so the label is built from the first message's project id.
        String project = "Project " + messages.get(0).projectId;

        NotificationActivity notifications = Host.open(NotificationActivity.class);
        RecyclerView rows = notifications.findViewById(R.id.rv);
        assertEquals(project + " Project in progress " + project + " Project completed ", texts(rows));
        View older = rows.findViewHolderForAdapterPosition(0).itemView;
        // Adapter positions follow the store's order, oldest first, while the rows are drawn the
        // other way up.
        View newer = rows.findViewHolderForAdapterPosition(1).itemView;
        // the newest update is on top
        assertTrue(newer.getTop() < older.getTop());
        newer.findViewById(R.id.ll_container).performClick();
        Intent task = shadowOf(notifications).getNextStartedActivity();
        assertEquals(InstantTranslationTaskActivity.class.getName(), task.getComponent().getClassName());
        assertEquals(id, task.getIntExtra("task_id", 0));
        // Opening a row marks only its own message as read; the other keeps isNew.
        assertFalse(PubNubStore.getMessages().get(1).isNew);
        assertTrue(PubNubStore.getMessages().get(0).isNew);

        // The clear menu item empties the store and closes the screen.
        shadowOf(notifications).clickMenuItem(R.id.clear_notifications);
        assertTrue(PubNubStore.getMessages().isEmpty());
        assertTrue(notifications.isFinishing());
    }
}
