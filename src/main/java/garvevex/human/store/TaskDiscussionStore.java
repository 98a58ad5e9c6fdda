/*
 * Sends discussion requests for a task straight to the secure service with no caching: posting a
 * message and loading the list, each answered through its own relay callback.
 */
package garvevex.human.store;

import garvevex.human.api.MtSecureClient;
import garvevex.human.listeners.PostDiscussionCallback;
import garvevex.human.listeners.TaskDiscussionCallback;

public class TaskDiscussionStore {

    public static void postDiscussion(int taskId, String result, PostDiscussionCallback callback) {
        MtSecureClient.getInstance().getService().postTaskDiscussion(taskId, result, new PostDiscussionResultCallback(callback));
    }


    public static synchronized void loadDiscussions(int taskId, TaskDiscussionCallback callback) {
        MtSecureClient.getInstance().getService().getTaskDiscussion(taskId, new DiscussionListCallback(callback));
    }
}
