/*
 * Handles the all-languages response: on success it saves the source languages into the caches
 * before calling back, so listeners read fresh data; on failure it passes the error on. Both
 * outcomes are logged.
 */
package garvevex.human.store;

import garvevex.common.LogUtil;
import garvevex.common.api.MtCallback;
import garvevex.common.api.error.MtException;
import garvevex.human.api.response.specialreponseobjects.GetAllLanguagesResponse;
import garvevex.human.listeners.DownloadCallback;

final class LanguagesDownloadCallback extends MtCallback<GetAllLanguagesResponse> {
    final DownloadCallback callback;

    LanguagesDownloadCallback(DownloadCallback downloadCallback) {
        callback = downloadCallback;
    }

    @Override
    public void onFailure(MtException exception, boolean connectionError) {
        LogUtil.logError("Languages", "download failure");
        callback.onError(exception);
    }

    @Override
    public void onSuccess(GetAllLanguagesResponse response) {
        LogUtil.logError("Languages", "download success");
        SourceLangStore.saveLanguages(response.sourceLanguages);
        // No payload is passed; listeners read the saved languages from SourceLangStore.
        callback.onSuccess(null);
    }
}
