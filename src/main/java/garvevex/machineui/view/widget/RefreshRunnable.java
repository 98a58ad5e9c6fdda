/*
 * When run, calls notifyDataSetChanged on a HistoryListAdapter; HistoryListAdapter.postNotify
 * posts it to the list view's queue.
 */
package garvevex.machineui.view.widget;

class RefreshRunnable implements Runnable {
    final HistoryListAdapter adapter;

    RefreshRunnable(HistoryListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.notifyDataSetChanged();
    }
}
