/*
 * Final stage of a target-language download: clears TargetLangStore.loadingTargets on either
 * outcome, then passes the list or the error to the caller's TargetLangsCallback.
 */
package garvevex.human.store;

import java.util.List;

import garvevex.common.api.error.MtException;
import garvevex.human.language.MtLanguage;
import garvevex.human.listeners.DownloadCallback;
import garvevex.human.listeners.TargetLangsCallback;

final class TargetLangsDownloadCallback implements DownloadCallback<List<MtLanguage>> {
    final TargetLangsCallback callback;

    TargetLangsDownloadCallback(TargetLangsCallback targetLangsCallback) {
        callback = targetLangsCallback;
    }

    /**
     * The list arrives already cached and never empty, since TargetLangsRequestCallback adds a
     * placeholder entry.
     */
    @Override
    public void onSuccess(List<MtLanguage> list) {
        TargetLangStore.loadingTargets = false;
        callback.onSuccess(list);
    }

    @Override
    public void onError(MtException exception) {
        TargetLangStore.loadingTargets = false;
        callback.onError(exception);
    }
}
