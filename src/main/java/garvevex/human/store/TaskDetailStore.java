/*
 * Caches task details by id in RAM and on disk and answers from the cache unless forced; misses
 * and forced loads go to the secure service, and TaskDetailFetchCallback stores the result.
 */
package garvevex.human.store;

import com.vincentbrison.openlibraries.android.dualcache.lib.DualCache;
import com.vincentbrison.openlibraries.android.dualcache.lib.DualCacheBuilder;

import garvevex.human.api.MtSecureClient;
import garvevex.human.api.response.specialreponseobjects.TaskDetail;
import garvevex.human.listeners.TaskDetailCallback;

public class TaskDetailStore {
    /**
     * Keys are "task" plus the id, e.g. task 42 is stored as task42; RAM budget 5242880, disk
     * 10485760.
     */
    static DualCache<TaskDetail> detailCache = new DualCacheBuilder<>("taskdetails", 1, new TaskDetailTypeToken()).useDefaultSerializerInRam(5242880).useDefaultSerializerInDisk(10485760, true);

    public static TaskDetail getDetail(int taskId) {
        return detailCache.get("task" + taskId);
    }

    public static void clearCache() {
        detailCache.invalidate();
    }

    public static synchronized void loadDetail(int taskId, boolean forceRefresh, TaskDetailCallback callback) {
        TaskDetail detail = getDetail(taskId);
        // forceRefresh skips the cache even when a detail is present; the callback's flag then
        // arrives as false.
        if (detail == null || forceRefresh) {
            fetchDetail(callback, taskId);
        } else {
            callback.onTaskDetail(detail, true);
        }
    }

    public static void cacheDetail(TaskDetail detail) {
        try {
            detailCache.put("task" + detail.taskId, detail);
        } catch (Exception ex) {
            // caching is best-effort
        }
    }

    private static void fetchDetail(TaskDetailCallback callback, int taskId) {
        MtSecureClient.getInstance().getService().getTaskDetails(taskId, new TaskDetailFetchCallback(callback));
    }
}
