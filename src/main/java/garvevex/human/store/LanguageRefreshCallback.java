/*
 * Finishes a source-language refresh: clears the refreshing flag first, then notifies the pending
 * callbacks with the cached list or with the error.
 */
package garvevex.human.store;

import garvevex.common.api.error.MtException;
import garvevex.human.listeners.DownloadCallback;

final class LanguageRefreshCallback implements DownloadCallback {
    @Override
    public void onSuccess(Object o) {
        SourceLangStore.refreshing = false;
        SourceLangStore.notifySuccess(SourceLangStore.getSourceLanguages());
    }

    @Override
    public void onError(MtException exception) {
        SourceLangStore.refreshing = false;
        SourceLangStore.notifyFailure(exception);
    }
}
