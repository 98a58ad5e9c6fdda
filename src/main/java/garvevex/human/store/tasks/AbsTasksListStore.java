/*
 * Holds one paged task list for a single status: the accumulated items, the next page to request,
 * the page size and the loading and end flags. Subclasses provide load to fetch pages and fill
 * these fields.
 */
package garvevex.human.store.tasks;

import java.util.ArrayList;

import garvevex.common.callbackutils.TCallback;
import garvevex.human.util.Invalidator;

public abstract class AbsTasksListStore<V> {
    public String status;
    public int pageNumber = 1;
    public int pageSize = 20;
    public ArrayList<V> items = new ArrayList<>();
    public boolean loading = false;
    public boolean endReached = false;
    public Invalidator invalidator = new Invalidator();

    public AbsTasksListStore(String status) {
        this.status = status;
    }

    public ArrayList<V> getItems() {
        return items;
    }

    public abstract <C extends TCallback<ArrayList<V>>> void load(C callback, boolean refresh);

    /**
     * Returns the store to its first-page state, while clearItems only empties the list and keeps
     * pageNumber and endReached.
     */
    public void reset() {
        loading = false;
        endReached = false;
        pageNumber = 1;
        items.clear();
    }

    public void clearItems() {
        items.clear();
    }
}
