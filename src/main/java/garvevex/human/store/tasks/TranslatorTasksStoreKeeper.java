/*
 * Keeps three static paged stores of translator tasks, one per status (available, completed, in
 * progress). Each store's load sends its status, page number and page size to the secure service
 * through fetchTasks. The response then updates that store's page counter, end flag and items, and
 * is passed to the caller's callback. Because the stores are static, every caller shares the same
 * lists and paging state.
 */
package garvevex.human.store.tasks;

import java.util.ArrayList;

import garvevex.common.api.MtCallback;
import garvevex.common.api.error.MtException;
import garvevex.common.api.error.MtServerError;
import garvevex.common.callbackutils.TCallback;
import garvevex.human.api.MtSecureClient;
import garvevex.human.api.MtSecureService;
import garvevex.human.api.response.specialreponseobjects.GetTranslatorTaskReponse;
import garvevex.human.api.response.specialreponseobjects.Pages;
import garvevex.human.api.response.specialreponseobjects.TranslatorTask;

public class TranslatorTasksStoreKeeper extends AbsTaskListStoreKeeper {

    /**
     * Inside load, availableStore refers to this same static field, which is already assigned by
     * the time load can be called.
     */
    public static AbsTasksListStore<TranslatorTask> availableStore = new AbsTasksListStore<TranslatorTask>("available") {
        @Override
        public <C extends TCallback<ArrayList<TranslatorTask>>> void load(C callback, boolean refresh) {
            fetchTasks(availableStore, callback, refresh);
        }
    };

    public static AbsTasksListStore<TranslatorTask> getAvailableStore() {
        return availableStore;
    }

    public static AbsTasksListStore<TranslatorTask> completedStore = new AbsTasksListStore<TranslatorTask>("completed") {
        @Override
        public <C extends TCallback<ArrayList<TranslatorTask>>> void load(C callback, boolean refresh) {
            fetchTasks(completedStore, callback, refresh);
        }
    };

    public static AbsTasksListStore<TranslatorTask> getCompletedStore() {
        return completedStore;
    }

    public static AbsTasksListStore<TranslatorTask> inProgressStore = new AbsTasksListStore<TranslatorTask>("in_progress") {
        @Override
        public <C extends TCallback<ArrayList<TranslatorTask>>> void load(C callback, boolean refresh) {
            fetchTasks(inProgressStore, callback, refresh);
        }
    };

    public static AbsTasksListStore<TranslatorTask> getInProgressStore() {
        return inProgressStore;
    }

    /**
     * Only the item lists are emptied; page numbers and endReached stay, so a later load without
     * refresh continues from the stored page rather than page 1.
     */
    public static void clearAll() {
        completedStore.clearItems();
        availableStore.clearItems();
        inProgressStore.clearItems();
    }

    /**
     * Requests the store's current page, or page 1 when refresh is true. The
     * results are appended to the store's items.
     */
    static <V> void fetchTasks(final AbsTasksListStore store, final TCallback<ArrayList<V>> callback, boolean refresh) {
        MtSecureService mtService = MtSecureClient.getInstance().getService();
        // A refresh always asks for page 1, whatever pageNumber currently holds.
        mtService.translatorTaskList("1,2,3,4", store.status,
                refresh ? 1 : store.pageNumber, store.pageSize,
                new MtCallback<GetTranslatorTaskReponse>() {
            @Override
            public void onFailure(MtException error, boolean internetConnectionError) {
                // a 404 is handled as an empty task list
                if (error instanceof MtServerError && ((MtServerError) error).status==404){
                    // A 404 becomes a built response with an empty task list and paging fields set
                    // to page 1 with no total pages, which is then run through the normal success
                    // path below.
                    GetTranslatorTaskReponse response=new GetTranslatorTaskReponse();
                    response.tasks=new ArrayList<TranslatorTask>();
                    response.status=store.status;
                    response.pages=new Pages();
                    response.pages.currentPage=1;
                    response.pages.recordPerPages=store.pageSize;
                    response.pages.previousPage=0;
                    response.pages.nextPage=2;
                    response.pages.totalPage=0;
                    // Here the store is reset before onSuccess. For example, with pageSize 20,
                    // pageNumber becomes 1 and then 2, the 0 tasks are fewer than 20 so endReached
                    // is set, and the callback receives the empty list.
                    store.reset();
                    onSuccess(response);
                } else {
                    store.loading = false;
                    callback.onError(error);
                }
            }

            @Override
            public void onSuccess(GetTranslatorTaskReponse response) {
                store.loading = true;
                // On refresh the old items are cleared and paging restarts before the new page is
                // added, so the store holds only page 1's results.
                if (refresh) store.reset();
                store.loading = false;
                store.invalidator.markRefreshed();
                if (response == null || response.tasks == null) {
                    store.endReached = true;
                } else {
                    // The counter moves to the page for the next call. For example, with pageSize
                    // 20, a page of 20 tasks leaves endReached false, while a page of 7 sets it.
                    ++store.pageNumber;
                    if (response.tasks.size() < store.pageSize) {
                        store.endReached = true;
                    }
                }
                if (store.items == null) {
                    store.items = new ArrayList();
                }
                if (response != null && response.tasks != null) {
                    // The callback receives only the tasks from this page, not the store's full
                    // accumulated list.
                    store.items.addAll(response.tasks);
                    ((TCallback) callback).onSuccess(response.tasks);
                } else {
                    // With no response or task list the caller gets an empty list rather than null.
                    callback.onSuccess(new ArrayList());
                }
            }
        });
    }
}
