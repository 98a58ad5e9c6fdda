/*
 * Checks how user and translator task responses pick their status list and read its items from
 * index keys.
 */
package garvevex.common.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import garvevex.human.api.MtSecureClient;
import garvevex.human.api.response.specialreponseobjects.GetTranslatorTaskReponse;
import garvevex.human.api.response.specialreponseobjects.GetUserTaskResponse;
import garvevex.human.api.response.specialreponseobjects.Task;

/** The paged task lists: items at "0".."records_per_page - 1" under the first status key the role knows. */
@RunWith(RobolectricTestRunner.class)
public class TaskListDeserializersTest {
    /**
     * Three records per page, so keys 0 to 2 are read: key 1 is absent and skipped, and key 3 lies
     * past the page and is ignored, giving [7, 9].
     */
    static final String PAGE = "{\"pages\":{\"total_pages\":2,\"current_page\":1,\"records_per_page\":3},"
            + "\"0\":{\"task_id\":7},\"2\":{\"task_id\":9},\"3\":{\"task_id\":11}}";
    /**
     * A one-item page holding task 1.
     */
    static final String OTHER = "{\"pages\":{\"records_per_page\":1},\"0\":{\"task_id\":1}}";

    static <T> T read(String json, Class<T> type) {
        MtSecureClient.getInstance();
        return GenericMtApiClient.gson.fromJson(json, type);
    }

    /**
     * Task ids in list order, compared as text such as "[7, 9]".
     */
    public static List<Integer> ids(List<? extends Task> tasks) {
        List<Integer> ids = new ArrayList<>();
        for (Task task : tasks) {
            ids.add(task.taskId);
        }
        return ids;
    }

    @Test
    public void itemsByIndexUnderTheFirstKnownStatus() {
        GetUserTaskResponse user = read("{\"completed\":" + OTHER + ",\"pending\":" + PAGE + "}", GetUserTaskResponse.class);
        // pending wins although completed comes first in the JSON, so the order of status keys is
        // the deserializer's own.
        assertEquals("pending", user.status);
        assertEquals(2, user.pages.totalPage);
        assertEquals("[7, 9]", ids(user.tasks).toString());
        // With available instead of pending, the completed list is read.
        assertEquals("[1]", ids(read("{\"completed\":" + OTHER + ",\"available\":" + PAGE + "}", GetUserTaskResponse.class).tasks).toString());

        // For translators, available is chosen over in_progress.
        GetTranslatorTaskReponse translator = read("{\"in_progress\":" + OTHER + ",\"available\":" + PAGE + "}", GetTranslatorTaskReponse.class);
        assertEquals("available", translator.status);
        assertEquals("[7, 9]", ids(translator.tasks).toString());
    }

    @Test
    public void noPagesOrNoStatusGivesNoList() {
        // A status object without pages, a status the user role does not know, and pending for a
        // translator each give null.
        assertNull(read("{\"pending\":{\"0\":{\"task_id\":7}}}", GetUserTaskResponse.class));
        assertNull(read("{\"history\":" + PAGE + "}", GetUserTaskResponse.class));
        assertNull(read("{\"pending\":" + PAGE + "}", GetTranslatorTaskReponse.class));
    }
}
