package garvevex.machineui.view.widget;

import android.view.View;

import garvevex.OnClickListenerDebounced;
import garvevex.machine.api.bing.language.LanguageWrapper;

/**
 * Marks the tapped item dirty and redraws the list.
 */
class ItemClickListener extends OnClickListenerDebounced {
    final HistoryListAdapter adapter;
    final LanguageWrapper wrapper;

    ItemClickListener(HistoryListAdapter historyListAdapter, LanguageWrapper wrapper) {
        this.adapter = historyListAdapter;
        this.wrapper = wrapper;
    }

    @Override
    public void onDebouncedClick(View v) {
        // Every dirty flag in items is cleared first, so at most one item is dirty after a click;
        // the tapped item's flag is flipped from what it was before.
        final boolean dirty = wrapper.dirty;
        for (final LanguageWrapper w : adapter.items) {
            if (w.dirty) {
                w.dirty = false;
            }
        }
        wrapper.dirty = !dirty;
        adapter.postNotify();
    }
}
