/*
 * Returns target languages for a source code from the cached source language when it already has
 * them, and otherwise downloads them; TargetLangsRequestCallback caches the result on that
 * language so later calls answer locally.
 */
package garvevex.human.store;

import garvevex.human.api.MtNonSecureClient;
import garvevex.human.language.MtLanguage;
import garvevex.human.listeners.DownloadCallback;
import garvevex.human.listeners.TargetLangsCallback;

public class TargetLangStore {

    static boolean loadingTargets = false;

    private static void fetchTargetLanguages(String sourceLanguage, DownloadCallback callback) {
        MtNonSecureClient.getInstance().getService().getTargetLanguages(sourceLanguage, new TargetLangsRequestCallback(sourceLanguage, callback));
    }


    public static synchronized void getTargetLanguages(String sourceLanguage, TargetLangsCallback callback) {
        MtLanguage language = SourceLangStore.getLanguage(sourceLanguage);
        // A cached source language without targetLangs counts as a miss.
        if (language == null || language.targetLangs == null) {
            loadingTargets = true;
            fetchTargetLanguages(sourceLanguage, new TargetLangsDownloadCallback(callback));
            return;
        }
        callback.onSuccess(language.targetLangs);
    }
}
