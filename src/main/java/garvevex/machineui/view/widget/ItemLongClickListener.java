/*
 * Opens a yes/no delete dialog for a long-pressed history row and hands both buttons to a
 * DeleteConfirmListener. That listener reads this object's adapter, position and wrapper, all
 * captured when getView bound the row.
 */
package garvevex.machineui.view.widget;

import android.support.v7.app.AlertDialog;
import android.view.View;

import com.marstranslation.free.R;

import garvevex.machine.api.bing.language.LanguageWrapper;

class ItemLongClickListener implements View.OnLongClickListener {
    final HistoryListAdapter adapter;
    final int position;
    final LanguageWrapper wrapper;

    ItemLongClickListener(HistoryListAdapter historyListAdapter, int position, LanguageWrapper wrapper) {

        this.adapter = historyListAdapter;
        this.position = position;
        this.wrapper = wrapper;
    }

    @Override
    public boolean onLongClick(View v) {
        // One listener serves both buttons and tells them apart by the which argument.
        final DeleteConfirmListener listener = new DeleteConfirmListener(this);
        new AlertDialog.Builder(adapter.getContext()).setMessage(adapter.listView.getResources().getString(R.string.confirm_delete_item_history)).setPositiveButton(adapter.listView.getResources().getString(R.string.yes), listener).setNegativeButton(adapter.listView.getResources().getString(R.string.no), listener).show();
        // Returning false reports the long click as not consumed to the view.
        return false;
    }
}
