/*
 * Checks the task discussion in both directions: discussion opens it from the task screen, say
 * posts a line and waits for the list to match, and the test signs in as each side in turn before
 * acting on that side's screen.
 */
package garvevex.human.mtclientui;

import static garvevex.human.mtclientui.task.TaskListsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.marstranslation.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import garvevex.launcher.Host;

/** Customer and translator post and read the discussion of a task, opened from the task screen. */
@RunWith(RobolectricTestRunner.class)
public class TaskDiscussionActivityTest {

    @Before
    public void setUp() {
        Host.server();
        Host.freshStorage();
    }

    static TaskDiscussionActivity discussion(int taskId) throws Exception {
        InstantTranslationTaskActivity task = InstantTranslationTaskActivityTest.screen(taskId).get();
        task.findViewById(R.id.bt_discussion).performClick();
        // Opens the discussion from the intent the task screen started, so it gets whatever task
        // extras the app passes.
        return Host.open(TaskDiscussionActivity.class, shadowOf(task).getNextStartedActivity());
    }

    static void say(TaskDiscussionActivity discussion, String message, String shown) throws Exception {
        ((EditText) discussion.findViewById(R.id.et_message)).setText(message);
        discussion.findViewById(R.id.bt_send).performClick();
        // Each row reads as the poster's name, the message and a space, so shown is the whole list
        // in order.
        Host.waitFor(() -> texts(discussion.findViewById(R.id.rv_discussion)).equals(shown));
    }

    @Test
    public void customerAndTranslatorTalk() throws Exception {
        TaskFixture fixture = new TaskFixture();
        int id = fixture.order("good morning");
        // Only claimed: a null text skips completing the task.
        fixture.take(id, null);
        TaskFixture.signIn(fixture.customer);
        TaskDiscussionActivity customer = discussion(id);
        say(customer, "Is it ready?", "Cat Is it ready? ");

        TaskFixture.signIn(fixture.translator);
        TaskDiscussionActivity translator = discussion(id);
        // The translator's screen must load the customer's line before the reply is sent.
        Host.waitFor(() -> texts(translator.findViewById(R.id.rv_discussion)).equals("Cat Is it ready? "));
        say(translator, "Tomorrow", "Cat Is it ready? Tom Tomorrow ");

        // Back to the customer's credentials before the refresh, which then loads the translator's
        // reply into the customer's earlier screen.
        TaskFixture.signIn(fixture.customer);
        shadowOf(customer).clickMenuItem(R.id.refresh);
        Host.waitFor(() -> texts(customer.findViewById(R.id.rv_discussion)).equals("Cat Is it ready? Tom Tomorrow "));
        // Sending left the input box empty.
        assertEquals("", ((EditText) customer.findViewById(R.id.et_message)).getText().toString());
    }
}
