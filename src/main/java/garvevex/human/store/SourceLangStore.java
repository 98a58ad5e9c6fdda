/*
 * Caches source languages by lowercase code plus the ordered list of codes, and serves them to
 * callers. loadLanguages answers from the cache or queues the callback and starts a download;
 * LanguagesDownloadCallback saves the result through saveLanguages, and LanguageRefreshCallback
 * clears refreshing and notifies the queues. Both caches use RAM and disk.
 */
package garvevex.human.store;

import android.support.v4.util.Pair;

import com.vincentbrison.openlibraries.android.dualcache.lib.DualCache;
import com.vincentbrison.openlibraries.android.dualcache.lib.DualCacheBuilder;

import java.util.ArrayList;
import java.util.List;

import garvevex.common.api.error.MtException;
import garvevex.common.callbackutils.CallbackArrayVisit;
import garvevex.common.callbackutils.ProxiedList;
import garvevex.common.storage.StringStore;
import garvevex.human.api.MtNonSecureClient;
import garvevex.human.language.MtLanguage;
import garvevex.human.listeners.DownloadCallback;
import garvevex.human.listeners.LanguageCallback;
import garvevex.human.listeners.SourceLangsCallback;

public class SourceLangStore {
    /**
     * Keys are lowercase codes, so "EN" and "en" share one entry; RAM and disk budgets are each 5
     * * 1024 * 1024.
     */
    static DualCache<MtLanguage> languageCache = new DualCacheBuilder<>("langs", 1, new LanguageTypeToken()).useReferenceInRam(5242880, new LanguageSizeOf()).useDefaultSerializerInDisk(5242880, true);
    static DualCache<ArrayList<String>> codeListCache = new DualCacheBuilder<>("langcodes", 1, new CodeListTypeToken()).useReferenceInRam(5242880, new CodeListSizeOf()).useDefaultSerializerInDisk(5242880, true);
    /**
     * True from startRefresh until LanguageRefreshCallback gets a result; loadLanguages reads it
     * to decide whether to queue the caller.
     */
    static boolean refreshing = false;
    private static ArrayList<SourceLangsCallback> pendingCallbacks = new ProxiedList(SourceLangsCallback.class);
    private static ArrayList<Pair<String, LanguageCallback>> pendingLanguageCallbacks = new ArrayList();

    public static List<MtLanguage> getSourceLanguages() {
        ArrayList<String> list = codeListCache.get("langcodes");
        ArrayList<MtLanguage> langs = new ArrayList();
        // Returns null, not an empty list, when no code list is cached, which loadLanguages takes
        // as the signal to download; codes missing from languageCache yield null entries.
        if (list != null) {
            for (String code : list) {
                langs.add(getLanguage(code));
            }
        } else {
            langs = null;
        }
        return langs;
    }

    public static MtLanguage getLanguage(String languageCode) {
        // A null code throws here; lookups ignore case because keys are lowercased.
        return languageCache.get(languageCode.toLowerCase());
    }

    static void cacheLanguage(MtLanguage language) {
        languageCache.put(language.code.toLowerCase(), language);
    }

    private static void fetchLanguages(DownloadCallback callback) {
        MtNonSecureClient.getInstance().getService().getLanguages(new LanguagesDownloadCallback(callback));
    }

    public static synchronized void loadLanguages(SourceLangsCallback callback) {
        Long refreshTime = StringStore.getTyped("key_language_refresh_time", new RefreshTimeTypeToken());
        long lastRefresh = refreshTime == null ? 0L : refreshTime;
        // while a refresh is running and less than a day has passed, wait for its result
        if (!refreshing || System.currentTimeMillis() - lastRefresh >= 86400000) {
            // The time is rewritten on every pass through this branch, even when the cache
            // answers.
            StringStore.putObject("key_language_refresh_time", Long.valueOf(System.currentTimeMillis()));
            List<MtLanguage> langs = getSourceLanguages();
            // No cached list: queue the callback before starting the download so the later
            // notification reaches it.
            if (langs == null) {
                pendingCallbacks.add(callback);
                startRefresh();
                return;
            }
            callback.onSuccess(langs);
            return;
        }
        // Reached only while refreshing is true and under 86400000 ms has passed, e.g. 3600000 ms
        // after the last stamp; the callback then waits for LanguageRefreshCallback.
        pendingCallbacks.add(callback);
    }

    public static synchronized void clearCache() {
        codeListCache.invalidate();
        languageCache.invalidate();
    }

    static void notifyFailure(MtException error) {
        CallbackArrayVisit.visit(pendingCallbacks, null, new SourceLangsErrorNotifier(error));
        CallbackArrayVisit.visit(pendingLanguageCallbacks, null, new LanguageErrorNotifier(error));
    }

    private static void startRefresh() {
        refreshing = true;
        fetchLanguages(new LanguageRefreshCallback());
    }

    static void notifySuccess(List<MtLanguage> list) {
        CallbackArrayVisit.visit(pendingCallbacks, null, new SourceLangsNotifier(list));
        CallbackArrayVisit.visit(pendingLanguageCallbacks, null, new LanguageLookupNotifier());
    }

    /**
     * Codes are kept in response order; languages with a null code are left out of both caches.
     */
    static void saveLanguages(List<MtLanguage> languages) {
        ArrayList<String> codes = new ArrayList();
        for (MtLanguage language : languages) {
            if (language.code != null) {
                codes.add(language.code);
                cacheLanguage(language);
            }
        }
        codeListCache.put("langcodes", codes);
    }
}
