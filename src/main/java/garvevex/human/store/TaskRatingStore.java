/*
 * Sends a star rating with an optional comment for one task through the secure service and reports
 * the outcome to a PostRatingCallback. After a successful post, the user's completed-task store is
 * reset so its next load starts again from page 1.
 */
package garvevex.human.store;

import garvevex.common.api.MtCallback;
import garvevex.common.api.error.MtException;
import garvevex.human.api.MtSecureClient;
import garvevex.human.api.MtSecureService;
import garvevex.human.listeners.PostRatingCallback;
import garvevex.human.store.tasks.UserTasksStoreKeeper;

public class TaskRatingStore {

    public static synchronized void rateTask(int taskId, float stars, String comment, final PostRatingCallback callback) {
        MtSecureService service = MtSecureClient.getInstance().getService();
        service.postTaskRating(taskId, stars, comment, new MtCallback<String>() {
            @Override
            public void onSuccess(String body) {
                callback.onSuccess(body);
                // The reset runs after the caller's callback, so code inside that callback still
                // sees the completed store's old items and page number.
                UserTasksStoreKeeper.completedStore.reset();
            }

            @Override
            public void onFailure(MtException exception, boolean internetConnectionError) {
                // Only the exception is passed on; the internetConnectionError flag is dropped
                // here.
                callback.onError(exception);
            }
        });
    }
}
