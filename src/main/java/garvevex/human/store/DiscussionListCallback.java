/*
 * Network callback used by TaskDiscussionStore.loadDiscussions that relays the outcome to a
 * TaskDiscussionCallback: the discussion list on success, the exception on failure.
 */
package garvevex.human.store;

import java.util.ArrayList;

import garvevex.common.api.MtCallback;
import garvevex.common.api.error.MtException;
import garvevex.human.api.response.specialreponseobjects.Discussion;
import garvevex.human.listeners.TaskDiscussionCallback;

final class DiscussionListCallback extends MtCallback<ArrayList<Discussion>> {
    final TaskDiscussionCallback callback;

    DiscussionListCallback(TaskDiscussionCallback taskDiscussionCallback) {
        callback = taskDiscussionCallback;
    }

    @Override
    public void onSuccess(ArrayList<Discussion> discussions) {
        callback.onSuccess(discussions);
    }

    @Override
    public void onFailure(MtException exception, boolean connectionError) {
        // The connectionError flag is not forwarded.
        callback.onError(exception);
    }
}
