/*
 * Visitor that passes one download error to each queued SourceLangsCallback and returns true for
 * every callback.
 */
package garvevex.human.store;

import garvevex.common.api.error.MtException;
import garvevex.common.callbackutils.CallbackVisitor;
import garvevex.human.listeners.SourceLangsCallback;

final class SourceLangsErrorNotifier implements CallbackVisitor<SourceLangsCallback, Object> {
    final MtException error;

    SourceLangsErrorNotifier(MtException mtException) {
        error = mtException;
    }

    @Override
    public boolean visit(SourceLangsCallback callback, Object anObject) {
        callback.onError(error);
        return true;
    }
}
