/*
 * Visitor that hands the same language list to each queued SourceLangsCallback; the raw List field
 * is why the unchecked warning is suppressed.
 */
package garvevex.human.store;

import java.util.List;

import garvevex.common.callbackutils.CallbackVisitor;
import garvevex.human.listeners.SourceLangsCallback;

final class SourceLangsNotifier implements CallbackVisitor<SourceLangsCallback, Object> {
    final List languages;

    SourceLangsNotifier(List list) {
        languages = list;
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean visit(SourceLangsCallback callback, Object anObject) {
        callback.onSuccess(languages);
        return true;
    }
}
