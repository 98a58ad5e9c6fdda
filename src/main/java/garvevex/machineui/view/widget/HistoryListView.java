/*
 * Lists history or favourites entries through its own HistoryListAdapter and redraws when either
 * stored list reports a change. refresh re-runs the adapter's filter with filterText and posts a
 * redraw. setTabView wires each tab so that a tap selects it, switches filterText and refreshes.
 * Listener registration on both stored lists follows the window: added at construction and on
 * attach, removed on detach.
 */
package garvevex.machineui.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import garvevex.common.storage.PrefPair.PrefListener;
import garvevex.machine.PrefMachine;
import garvevex.machine.api.language.LanguageLinkedList;

public class HistoryListView extends ListView implements PrefListener<LanguageLinkedList> {
    /**
     * This starts as "none", so history shows until a tab tap changes it; HistoryFilter also
     * writes each constraint back here.
     */
    String filterText ="none";
    private HistoryListAdapter adapter;

    public HistoryListView(Context context) {
        super(context);
        init();
    }

    public HistoryListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HistoryListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        adapter = new HistoryListAdapter(this, getContext(), 0);
        setAdapter(adapter);
        // These listeners are registered at construction as well as on attach. onAttachedToWindow
        // removes each one before adding it, so the view is never listed twice.
        PrefMachine.historyList.addListener(this);
        PrefMachine.favouriteList.addListener(this);
    }

    public void refresh() {
        if (adapter != null) {
            // The filter runs asynchronously and its publishResults posts its own redraw. The
            // postNotify here redraws the current items right away, while the new list is still
            // being built.
            adapter.getFilter().filter(filterText);
            adapter.postNotify();
        }
    }

    /**
     * Tab 0 shows history, tab 1 favourites.
     */
    public void setTabView(final HistoryTabView tabView) {
        for (int i = 0; i < tabView.tabs.size(); i++) {
            // The index is copied into a final local so the anonymous listener can capture it. The
            // listener is stored on the tab, and HistoryTabClickListener calls it.
            final int index = i;
            tabView.getTab(i).onClickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    tabView.setSelectedIndex(index);
                    filterText = index == 0 ? "none" : "favourites";
                    refresh();
                }
            };
        }
    }

    @Override
    public void onChanged(LanguageLinkedList langDetectTokens) {
        // A change to either list triggers a full refresh, whichever tab is showing; the argument
        // is not read.
        refresh();
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Listeners removed by an earlier detach are added again (once), and changes missed
        // meanwhile are shown.
        PrefMachine.historyList.removeListener(this);
        PrefMachine.historyList.addListener(this);
        PrefMachine.favouriteList.removeListener(this);
        PrefMachine.favouriteList.addListener(this);
        refresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing the listeners on detach means the stored lists no longer call this view after
        // it leaves the window.
        PrefMachine.historyList.removeListener(this);
        PrefMachine.favouriteList.removeListener(this);
    }
}
