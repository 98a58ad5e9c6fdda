/*
 * TCallback for TaskDetail that adds a second method taking the detail plus a boolean fromCache
 * flag.
 */
package garvevex.human.listeners;

import garvevex.common.callbackutils.TCallback;
import garvevex.human.api.response.specialreponseobjects.TaskDetail;

public interface TaskDetailCallback extends TCallback<TaskDetail> {
    void onTaskDetail(TaskDetail detail, boolean fromCache);
}
