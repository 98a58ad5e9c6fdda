/*
 * Network callback for a target-language request: it attaches the returned targets to the source
 * language, creating a bare one if none is cached, stores it, then reports the list.
 */
package garvevex.human.store;

import garvevex.common.api.MtCallback;
import garvevex.common.api.error.MtException;
import garvevex.human.api.response.specialreponseobjects.GetAllLanguagesResponse;
import garvevex.human.language.MtLanguage;
import garvevex.human.listeners.DownloadCallback;

final class TargetLangsRequestCallback extends MtCallback<GetAllLanguagesResponse> {
    final String languageCode;
    final DownloadCallback callback;

    TargetLangsRequestCallback(String sourceLanguage, DownloadCallback downloadCallback) {
        languageCode = sourceLanguage;
        callback = downloadCallback;
    }

    @Override
    public void onFailure(MtException exception, boolean connectionError) {
        callback.onError(exception);
    }

    @Override
    public void onSuccess(GetAllLanguagesResponse response) {
        MtLanguage language = SourceLangStore.getLanguage(languageCode);
        if (language == null) {
            // An uncached source gets a placeholder with an empty name so the targets can still be
            // cached under its code.
            language = new MtLanguage(languageCode, "");
        }
        // An empty result gets one "nil"/"Empty" entry, so TargetLangStore later finds a non-null
        // list and answers from the cache.
        if (response.targetLanguages.size() == 0) {
            MtLanguage lang = new MtLanguage("nil", "Empty");
            response.targetLanguages.add(lang);
        }
        language.targetLangs = response.targetLanguages;
        SourceLangStore.cacheLanguage(language);
        callback.onSuccess(language.targetLangs);
    }
}
