/*
 * Holds the shared credit store and wipes local state: StringStore, pending orders, credit
 * history, task details and both task keepers, plus the language caches unless startingOver is
 * true.
 */
package garvevex.human.store;

import garvevex.common.storage.StringStore;
import garvevex.human.store.tasks.TranslatorTasksStoreKeeper;
import garvevex.human.store.tasks.UserTasksStoreKeeper;

public class StoreManager {
    public static AbsCreditStore creditStore = new CreditStore();

    public static void clearStores(boolean startingOver) {
        StringStore.clearAll();
        PendingOrderStore.clearPendingOrders();
        CreditHistoryStore.clearCache();
        PendingOrderStore.clearPendingOrders();
        TaskDetailStore.clearCache();
        UserTasksStoreKeeper.clearAll();
        TranslatorTasksStoreKeeper.clearAll();
        if(!startingOver) {
            SourceLangStore.clearCache();
        }
    }
}
