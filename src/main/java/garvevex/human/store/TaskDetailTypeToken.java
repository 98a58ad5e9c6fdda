/*
 * Gson type token for TaskDetail values in the detail cache.
 */
package garvevex.human.store;

import com.google.gson.reflect.TypeToken;

import garvevex.human.api.response.specialreponseobjects.TaskDetail;

final class TaskDetailTypeToken extends TypeToken<TaskDetail> {
}
