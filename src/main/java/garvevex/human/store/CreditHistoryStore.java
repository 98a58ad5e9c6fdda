/*
 * Caches transaction-history pages on disk and serves them, going to the secure service when a
 * page is missing or the shared invalidator says to refresh. HistoryCallback writes fetched pages
 * back through cacheHistory and marks the invalidator refreshed.
 */
package garvevex.human.store;

import android.content.Context;

import com.vincentbrison.openlibraries.android.dualcache.lib.DualCache;
import com.vincentbrison.openlibraries.android.dualcache.lib.DualCacheBuilder;

import garvevex.human.api.MtSecureClient;
import garvevex.human.api.response.specialreponseobjects.GetTransactionResponse;
import garvevex.human.listeners.TransactionCallback;
import garvevex.human.util.Invalidator;

public class CreditHistoryStore {
    public  static Invalidator invalidator = new Invalidator();
    /**
     * Disk-only cache (noRam) with a 1024 * 1024 budget; keys are "histories" plus the page
     * number, e.g. page 3 is stored as histories3.
     */
    static DualCache<GetTransactionResponse> historyCache = new DualCacheBuilder<>("histories", 1, new HistoryTypeToken()).noRam().useDefaultSerializerInDisk(1024 * 1024, true);

    public static GetTransactionResponse getHistory(int page) {
        return historyCache.get("histories" + page);
    }

    public static synchronized void clearCache() {
        historyCache.invalidate();
    }

    public static synchronized void loadHistory(int page, int limit, Context context, TransactionCallback callback) {
        GetTransactionResponse response = getHistory(page);
        if (response != null && !invalidator.shouldRefresh(context)) {
            callback.onTransaction(response);
        } else {
            // A fresh fetch of the first page drops every cached page, so later pages are
            // refetched rather than mixed with older data.
            if (page == 1) {
                clearCache();
            }
            MtSecureClient.getInstance().getService().getTransaction(page, limit, new HistoryCallback(page, callback));
        }
    }

    static void cacheHistory(GetTransactionResponse response, int page) {
        if (response != null) {
            historyCache.put("histories" + page, response);
        }
    }
}
