/*
 * Forwards a debounced tap on a tab's container to the tab's onClickListener. The listener is read
 * at click time, so one set later still applies, and a null listener makes the tap do nothing.
 */
package garvevex.machineui.view.widget;

import android.view.View;

import garvevex.OnClickListenerDebounced;

class HistoryTabClickListener extends OnClickListenerDebounced {
    final HistoryTab tab;
    final HistoryTabView view;

    HistoryTabClickListener(HistoryTab historyTab, HistoryTabView filterView) {
        this.tab = historyTab;
        this.view = filterView;
    }

    @Override
    public void onDebouncedClick(View v) {
        if(tab.onClickListener!=null){
            tab.onClickListener.onClick(v);
        }
    }
}
