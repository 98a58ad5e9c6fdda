/*
 * Exercises AbsTasksListStore paging through UserTasksStoreKeeper and TranslatorTasksStoreKeeper
 * against the local server, with three orders a, b and c placed in that order. The load helper
 * turns the store's callback into a blocking call that returns either the delivered list or the
 * error. Page size is forced to 2 so three tasks span two pages: a full first page, then a short
 * one that marks the end. Lists come newest first, so the first page is c, b.
 */
package garvevex.human.store.tasks;

import static garvevex.common.api.TaskListDeserializersTest.ids;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import garvevex.common.api.error.MtException;
import garvevex.common.api.error.MtServerError;
import garvevex.common.callbackutils.TCallback;
import garvevex.human.api.response.specialreponseobjects.TranslatorTask;
import garvevex.human.api.response.specialreponseobjects.UserTask;
import garvevex.human.mtclientui.TaskFixture;
import garvevex.launcher.Host;

/** Paging of the task stores against the stand-in: pages append, a short page ends, a refresh restarts; failures. */
@RunWith(RobolectricTestRunner.class)
public class TaskStoreKeepersTest {
    TaskFixture fixture;
    int a;
    int b;
    int c;

    @Before
    public void setUp() throws Exception {
        Host.server();
        Host.freshStorage();
        fixture = new TaskFixture();
        a = fixture.order("one");
        b = fixture.order("two");
        c = fixture.order("three");
    }

    /** What the store's load answers: the list it gives, or its error. */
    static Object load(AbsTasksListStore<?> store, boolean refresh) throws Exception {
        // A one-element array, because the anonymous callback can only write to an effectively
        // final local.
        Object[] reply = new Object[1];
        ((AbsTasksListStore) store).load(new TCallback<ArrayList>() {
            public void onSuccess(ArrayList result) {
                // Copied because the store may keep adding to the list it handed over, which would
                // change the recorded reply.
                reply[0] = new ArrayList(result);
            }

            public void onError(MtException e) {
                reply[0] = e;
            }
        }, refresh);
        // Either callback ends the wait; if neither fires, Host.waitFor fails after 20 seconds.
        Host.waitFor(() -> reply[0] != null);
        return reply[0];
    }

    static AbsTasksListStore<UserTask> customerStore(String status) {
        // An anonymous store that routes load to the customer fetch with the given status.
        AbsTasksListStore<UserTask> store = new AbsTasksListStore<UserTask>(status) {
            public <C extends TCallback<ArrayList<UserTask>>> void load(C callback, boolean refresh) {
                UserTasksStoreKeeper.fetchTasks(this, callback, refresh);
            }
        };
        store.pageSize = 2;
        return store;
    }

    @Test
    public void customerPagesAppendUntilAShortPageAndRefreshRestarts() throws Exception {
        AbsTasksListStore<UserTask> store = customerStore("pending");
        assertEquals(Arrays.asList(c, b), ids((ArrayList<UserTask>) load(store, false)));
        // After the first page, pageNumber names the next page to fetch.
        assertEquals(2, store.pageNumber);
        assertFalse(store.endReached);
        // the customer's callback is given every item loaded so far
        assertEquals(Arrays.asList(c, b, a), ids((ArrayList<UserTask>) load(store, false)));
        // The second page held only a, one short of the page size of 2, which marks the end.
        assertTrue(store.endReached);
        // A refresh fetches page 1 again and replaces the stored items instead of appending.
        assertEquals(Arrays.asList(c, b), ids((ArrayList<UserTask>) load(store, true)));
        assertEquals(Arrays.asList(c, b), ids(store.items));
        assertFalse(store.endReached);

        // any failure sends the store back to page 1 with no items
        AbsTasksListStore<UserTask> wrong = customerStore("available");
        // State is preset to a later page and one item so the reset on failure can be seen.
        wrong.pageNumber = 3;
        wrong.items.add(new UserTask());
        assertEquals(400, ((MtServerError) load(wrong, false)).status);
        assertEquals(1, wrong.pageNumber);
        assertTrue(wrong.items.isEmpty());
    }

    @Test
    public void translatorGetsEachPageAndNotFoundIsAnEmptyList() throws Exception {
        // All three tasks are taken, so the translator's in-progress list holds c, b and a.
        fixture.take(a, null);
        fixture.take(b, null);
        fixture.take(c, null);
        // This store is a static shared with other code, so it is reset first and its page size
        // put back to 20 in the finally block.
        AbsTasksListStore<TranslatorTask> store = TranslatorTasksStoreKeeper.inProgressStore;
        store.reset();
        store.pageSize = 2;
        try {
            assertEquals(Arrays.asList(c, b), ids((ArrayList<TranslatorTask>) load(store, false)));
            // the translator's callback is given this page only
            assertEquals(Arrays.asList(a), ids((ArrayList<TranslatorTask>) load(store, false)));
            // The store still gathers every page, even though each callback saw only its own page.
            assertEquals(Arrays.asList(c, b, a), ids(store.items));
            assertTrue(store.endReached);
        } finally {
            store.pageSize = 20;
        }

        AbsTasksListStore<TranslatorTask> completed = TranslatorTasksStoreKeeper.completedStore;
        // A leftover item shows that an empty answer also clears what the store held.
        completed.items.add(new TranslatorTask());
        assertTrue(((ArrayList<?>) load(completed, false)).isEmpty());
        assertTrue(completed.items.isEmpty());
        assertTrue(completed.endReached);

        // other refusals reach the caller as errors
        AbsTasksListStore<TranslatorTask> wrong = new AbsTasksListStore<TranslatorTask>("pending") {
            public <C extends TCallback<ArrayList<TranslatorTask>>> void load(C callback, boolean refresh) {
                TranslatorTasksStoreKeeper.fetchTasks(this, callback, refresh);
            }
        };
        assertEquals(400, ((MtServerError) load(wrong, false)).status);
    }
}
