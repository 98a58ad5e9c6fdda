/*
 * Backs HistoryListView with the entries of either the history list or the favourites list. items
 * starts with the history entries and is replaced by HistoryFilter each time the list view
 * refreshes. showAll records which list is shown, and DeleteConfirmListener reads it to choose
 * which stored list a delete changes. getView binds each wrapper's language names and texts to a
 * recycled row and attaches click and long-click listeners. postNotify defers notifyDataSetChanged
 * through the view's queue via RefreshRunnable.
 */
package garvevex.machineui.view.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.marstranslation.free.R;

import garvevex.machine.PrefMachine;
import garvevex.machine.api.bing.language.BingLanguageWrapper;
import garvevex.machine.api.bing.language.LanguageWrapper;
import garvevex.machine.api.language.LanguageLinkedList;
import garvevex.machineui.view.widget.toolbar.VerticalToolbarWhite;

public class HistoryListAdapter extends BaseAdapter implements Filterable {
    final HistoryListView listView;

    /**
     * HistoryFilter sets this on every run; it starts true to match items starting as history.
     */
    boolean showAll = true;//true:history,false:favorite
    private boolean filterEmpty = false;
    LanguageLinkedList items;

    private Context context;

    public HistoryListAdapter(final HistoryListView listView, Context context, int layoutResourceId) {
        super();
        this.listView = listView;
        this.context = context;
        // items is filled from history at construction so the list has rows before the first
        // filter run finishes.
        items = new LanguageLinkedList(PrefMachine.historyList.getValue());
    }

    public Context getContext() {
        return context;
    }

    public void postNotify() {
        // Posting to the list view runs notifyDataSetChanged on the UI thread after the current
        // work, whatever thread asked for it.
        listView.post(new RefreshRunnable(this));
    }

    @Override
    public int getCount() {
        // A null items list gives zero rows instead of throwing.
        return items != null ? items.size() : 0;
    }

    @Override
    public Filter getFilter() {
        // Each call makes a new filter, and every one of them writes its results into this same
        // adapter.
        return new HistoryFilter(this);
    }

    @Override
    public Object getItem(int position) {
        // There is no bounds check here; the position must be below getCount.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, so ids change when rows are removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HistoryItemViewHolder holder;
        final LanguageWrapper wrapper = items.get(position);
        // A row is inflated only when no recycled view is offered; otherwise the holder stored in
        // the recycled view's tag is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_translation_history, parent, false);
            holder = new HistoryItemViewHolder();
            holder.sourceLang = (TextView) convertView.findViewById(R.id.tv_hist_source_lang);
            holder.targetLang = (TextView) convertView.findViewById(R.id.tv_hist_target_lang);
            holder.sourceLangName = (TextView) convertView.findViewById(R.id.tv_hist_source_lang_name);
            holder.targetLangName = (TextView) convertView.findViewById(R.id.tv_hist_target_lang_name);
            holder.toolbar = (VerticalToolbarWhite) convertView.findViewById(R.id.vertical_toolbar);
            holder.toolbarContainer = (LinearLayout) convertView.findViewById(R.id.ll_toolbar_container);
            convertView.setTag(holder);
        } else {
            holder = (HistoryItemViewHolder) convertView.getTag();
        }
        // The listeners are set on every bind, not only at inflation, because a recycled row must
        // point at its current wrapper and position.
        convertView.setOnClickListener(new ItemClickListener(this, wrapper));
        convertView.setOnLongClickListener(new ItemLongClickListener(this, position, wrapper));
        // Visibility, sizes and color are set again on each bind, so a recycled row keeps nothing
        // from the item it showed before.
        holder.toolbarContainer.setVisibility(View.VISIBLE);

        holder.targetLang.setTextSize(16f);
        holder.sourceLang.setTextSize(14f);
        holder.targetLang.setTextColor(listView.getResources().getColor(android.R.color.black));
        holder.toolbar.setLanguageWrapper(wrapper);

        BingLanguageWrapper sWrap = wrapper.getSourceLang();
        BingLanguageWrapper tWrap = wrapper.getTargetLang();

        holder.sourceLangName.setText(sWrap.getLanguage().getName());
        holder.targetLangName.setText(tWrap.getLanguage().getName());
        holder.sourceLang.setText(sWrap.getContent());
        holder.targetLang.setText(tWrap.getContent());

        // updateFavorite is called after setLanguageWrapper, so it runs with this row's wrapper
        // already set on the toolbar.
        holder.toolbar.updateFavorite();
        return convertView;
    }
}
