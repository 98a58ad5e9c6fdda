/*
 * Picks between the stored favourites and history lists for HistoryListAdapter, treating the
 * constraint as a tab key rather than search text. performFiltering records the key on the list
 * view, sets showAll and collects the chosen list's entries into a new LanguageLinkedList.
 * publishResults then installs that list as the adapter's items and posts a redraw.
 */
package garvevex.machineui.view.widget;

import android.widget.Filter;

import java.util.ArrayList;

import garvevex.machine.PrefMachine;
import garvevex.machine.api.language.LanguageLinkedList;

class HistoryFilter extends Filter {
    final HistoryListAdapter adapter;

    HistoryFilter(HistoryListAdapter historyListAdapter) {
        this.adapter = historyListAdapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        adapter.listView.filterText = constraint.toString();
        // Exactly "none" selects history (showAll true); any other key, such as "favourites",
        // selects favourites.
        adapter.showAll = "none".equals(constraint.toString());
        FilterResults results = new FilterResults();
        LanguageLinkedList filtered = new LanguageLinkedList(new ArrayList<>());

        if (!adapter.showAll) {
            filtered.addAll(PrefMachine.favouriteList.getValue());
        } else {
            filtered.addAll(PrefMachine.historyList.getValue());
        }
        results.count = filtered.size();
        results.values = filtered;
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // The cast matches the list type built in performFiltering.
        adapter.items = (LanguageLinkedList) results.values;
        adapter.postNotify();

    }
}
