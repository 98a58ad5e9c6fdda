/*
 * Relays the result of posting a task discussion: the server's string result on success, the
 * exception on failure, with the connectionError flag dropped.
 */
package garvevex.human.store;

import garvevex.common.api.MtCallback;
import garvevex.common.api.error.MtException;
import garvevex.human.listeners.PostDiscussionCallback;

final class PostDiscussionResultCallback extends MtCallback<String> {
    final PostDiscussionCallback callback;

    PostDiscussionResultCallback(PostDiscussionCallback postDiscussionCallback) {
        callback = postDiscussionCallback;
    }

    @Override
    public void onSuccess(String result) {
        callback.onSuccess(result);
    }

    @Override
    public void onFailure(MtException exception, boolean connectionError) {
        callback.onError(exception);
    }
}
