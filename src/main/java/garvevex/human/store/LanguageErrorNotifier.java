/*
 * Visitor that sends one download error to each pending (language code, LanguageCallback) pair;
 * visit returns true for every pair.
 */
package garvevex.human.store;

import android.support.v4.util.Pair;

import garvevex.common.api.error.MtException;
import garvevex.common.callbackutils.CallbackVisitor;
import garvevex.human.listeners.LanguageCallback;

final class LanguageErrorNotifier implements CallbackVisitor<Pair<String, LanguageCallback>, Object> {
    final MtException error;

    LanguageErrorNotifier(MtException mtException) {
        error = mtException;
    }

    @Override
    public boolean visit(Pair<String, LanguageCallback> callbackPair, Object object) {
        callbackPair.second.onError(error);
        return true;
    }
}
