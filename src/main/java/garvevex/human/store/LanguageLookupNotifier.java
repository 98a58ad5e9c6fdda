/*
 * Visitor run after a successful language download: for each pending (code, callback) pair it
 * looks the code up in the language cache and reports the language, or a 404 "Unavailable" server
 * error when the code is not cached.
 */
package garvevex.human.store;

import android.support.v4.util.Pair;

import garvevex.common.api.error.MtServerError;
import garvevex.common.callbackutils.CallbackVisitor;
import garvevex.human.language.MtLanguage;
import garvevex.human.listeners.LanguageCallback;

final class LanguageLookupNotifier implements CallbackVisitor<Pair<String, LanguageCallback>, Object> {
    LanguageLookupNotifier() {
    }

    @Override
    public boolean visit(Pair<String, LanguageCallback> callbackPair, Object object) {
        MtLanguage language = SourceLangStore.getLanguage(callbackPair.first);
        if (language != null) {
            callbackPair.second.onSuccess(language);
        } else {
            callbackPair.second.onError(new MtServerError(404, "Unavailable"));
        }
        return true;
    }
}
