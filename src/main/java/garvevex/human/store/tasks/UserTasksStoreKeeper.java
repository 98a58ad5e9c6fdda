/*
 * Keeps three static paged stores of the user's own tasks (pending, completed, in progress) and
 * loads their pages through the secure service. Each successful page is appended to its store, the
 * whole list is sorted by creation date, and the full list is passed to the callback. Loading the
 * pending store also fetches the in-progress store with the same callback.
 */
package garvevex.human.store.tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import garvevex.common.api.MtCallback;
import garvevex.common.api.error.MtException;
import garvevex.common.callbackutils.TCallback;
import garvevex.human.api.MtSecureClient;
import garvevex.human.api.MtSecureService;
import garvevex.human.api.response.specialreponseobjects.GetUserTaskResponse;
import garvevex.human.api.response.specialreponseobjects.UserTask;

public class UserTasksStoreKeeper extends   AbsTaskListStoreKeeper{

    public static AbsTasksListStore<UserTask> pendingStore = new AbsTasksListStore<UserTask>("pending") {
        @Override
        public <C extends TCallback<ArrayList<UserTask>>> void load(C callback, boolean refresh) {
            // loading pending tasks also loads the in-progress ones
            fetchTasks(pendingStore, callback, refresh);
            fetchTasks(UserTasksStoreKeeper.inProgressStore, callback, refresh);
        }
    };

    public static AbsTasksListStore<UserTask> completedStore = new AbsTasksListStore<UserTask>("completed") {
        @Override
        public <C extends TCallback<ArrayList<UserTask>>> void load(C callback, boolean refresh) {
            fetchTasks(completedStore, callback, refresh);
        }
    };

    public static AbsTasksListStore<UserTask> inProgressStore = new AbsTasksListStore<UserTask>("in_progress") {
        @Override
        public <C extends TCallback<ArrayList<UserTask>>> void load(C callback, boolean refresh) {
            fetchTasks(inProgressStore, callback, refresh);
        }
    };

    /**
     * Only the lists are emptied; each store's page number and end flag stay as they are.
     */
    public static void clearAll() {
        completedStore.clearItems();
        pendingStore.clearItems();
        inProgressStore.clearItems();
    }

    static <V> void fetchTasks(final AbsTasksListStore store, final TCallback<ArrayList<V>> callback, boolean refresh) {
        // Loading is marked before the request is sent, and both the success and failure paths
        // clear it.
        store.loading = true;
        MtSecureService mtService = MtSecureClient.getInstance().getService();
        mtService.userTaskList("1,2,3,4", store.status,
                refresh ? 1 : store.pageNumber,
                store.pageSize, new MtCallback<GetUserTaskResponse>() {
            @Override
            public void onFailure(MtException error, boolean internetConnectionError) {
                // A failure discards everything loaded so far and sets paging back to page 1, so
                // the next load starts over.
                store.reset();
                store.loading = false;
                callback.onError(error);
            }

            @Override
            public void onSuccess(GetUserTaskResponse response) {
                if (refresh) store.reset();
                store.loading = false;
                store.invalidator.markRefreshed();
                if (response == null || response.tasks == null) {
                    store.endReached = true;
                } else {
                    // For example, with pageSize 20, a page of 20 moves pageNumber from 1 to 2
                    // with more pages expected, while a page of 12 also sets endReached.
                    ++store.pageNumber;
                    if (response.tasks.size() < store.pageSize) {
                        store.endReached = true;
                    }
                }
                if (store.items == null) {
                    store.items = new ArrayList();
                }
                if (response != null && response.tasks != null) {
                    store.items.addAll(response.tasks);
                    // newest tasks first
                    Collections.sort(store.items, new Comparator<UserTask>() {
                        @Override
                        public int compare(UserTask o1, UserTask o2) {
                            // The earlier taskCreateDate sorts later. Each new page is sorted
                            // together with all the items already held.
                            return o1.taskCreateDate.after(o2.taskCreateDate) ? -1 : 1;
                        }
                    });
                    // Unlike the translator keeper, the callback receives the store's whole
                    // accumulated and sorted list, not just this page.
                    callback.onSuccess(store.getItems());
                } else {
                    callback.onSuccess(new ArrayList());
                }
            }
        });
    }
}
