/*
 * Network callback for a task detail: on success it caches the detail, then reports it with false,
 * while TaskDetailStore passes true for a cached answer; errors pass straight through.
 */
package garvevex.human.store;

import garvevex.common.api.MtCallback;
import garvevex.common.api.error.MtException;
import garvevex.human.api.response.specialreponseobjects.TaskDetail;
import garvevex.human.listeners.TaskDetailCallback;

final class TaskDetailFetchCallback extends MtCallback<TaskDetail> {
    final TaskDetailCallback callback;

    TaskDetailFetchCallback(TaskDetailCallback taskDetailCallback) {
        callback = taskDetailCallback;
    }

    @Override
    public void onFailure(MtException exception, boolean connectionError) {
        callback.onError(exception);
    }

    @Override
    public void onSuccess(TaskDetail detail) {
        TaskDetailStore.cacheDetail(detail);
        callback.onTaskDetail(detail, false);
    }
}
