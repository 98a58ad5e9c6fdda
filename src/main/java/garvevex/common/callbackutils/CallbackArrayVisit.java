package garvevex.common.callbackutils;

import java.util.ArrayList;
import java.util.List;

public class CallbackArrayVisit {

    /**
     * Visits a copy of the list, so a callback may queue itself again while the list is notified,
     * and removes each callback the visitor reports as done.
     */
    public static <C, V> void visit(List<C> callbacks, V value, CallbackVisitor<C, V> visitor) {
        for (C callback : new ArrayList<>(callbacks)) {
            if (visitor.visit(callback, value)) {
                callbacks.remove(callback);
            }
        }
    }
}
