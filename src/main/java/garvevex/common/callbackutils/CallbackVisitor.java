package garvevex.common.callbackutils;

/**
 * Delivers value to one callback. Returning true removes the callback from its pending list.
 */
public interface CallbackVisitor<C, V> {
    boolean visit(C callback, V value);
}
