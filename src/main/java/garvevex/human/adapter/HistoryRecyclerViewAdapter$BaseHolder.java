package garvevex.human.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Common type for header and row holders, so one bind method can branch with instanceof.
 */
class HistoryRecyclerViewAdapter$BaseHolder extends RecyclerView.ViewHolder {

    public HistoryRecyclerViewAdapter$BaseHolder(View view) {
        super(view);
    }
}
