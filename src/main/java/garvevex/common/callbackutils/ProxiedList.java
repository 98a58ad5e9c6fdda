package garvevex.common.callbackutils;

import java.util.ArrayList;

/**
 * A list of callbacks of one interface type.
 */
public class ProxiedList<T> extends ArrayList<T> {
    public final Class<T> type;

    public ProxiedList(Class<T> type) {
        this.type = type;
    }
}
