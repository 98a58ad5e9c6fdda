/*
 * A ListView that creates its own HistorySuggestionAdapter and passes the adapter's filter, item
 * lookup and refresh through to callers. init runs an empty-query filter, which shows every
 * history entry.
 */
package garvevex.machineui.view.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Filter;
import android.widget.ListView;

public class HistorySuggestionListView extends ListView {
    private HistorySuggestionAdapter adapter;

    public HistorySuggestionListView(Context context) {
        super(context);
        init();
    }

    public HistorySuggestionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HistorySuggestionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HistorySuggestionListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        adapter = new HistorySuggestionAdapter(getContext(), 0);
        setAdapter(adapter);
        // lastQuery is still "", so this first run takes SuggestionFilter's unchanged-query path
        // and republishes filteredItems, which equals the loaded history.
        adapter.getFilter().filter("");
    }

    public Object getItemAt(int pos) {
        // The position indexes the filtered list, not the full history.
        return adapter.getItem(pos);
    }


    public void refresh() {
        if (adapter != null) {
            // This reloads history but keeps the currently filtered rows; new entries appear among
            // the suggestions only after the filter runs again.
            adapter.notifyDataSetChanged();
        }
    }

    public Filter getFilter() {
        return adapter.getFilter();
    }

}
