/*
 * Supplies history entries as suggestion rows, which SuggestionFilter narrows to entries whose
 * source text contains the query. items holds the stored history and is reloaded on every
 * notifyDataSetChanged; filteredItems holds what is shown. The filter replaces filteredItems and
 * then calls notifyDataSetChanged. lastQuery and emptyQuery are written by the filter, which uses
 * lastQuery to skip searching again for an unchanged query.
 */
package garvevex.machineui.view.widget;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.marstranslation.free.R;

import java.util.List;

import garvevex.machine.PrefMachine;
import garvevex.machine.api.bing.language.BingLanguageWrapper;
import garvevex.machine.api.bing.language.LanguageWrapper;

public class HistorySuggestionAdapter extends BaseAdapter implements Filterable {
    /**
     * This is the full history read by loadItems; SuggestionFilter searches it.
     */
    List<LanguageWrapper> items;
    /**
     * This starts as the same list as items, so every history entry shows before the first filter
     * run.
     */
    List<LanguageWrapper> filteredItems;
    boolean emptyQuery = false;

    private Context context;
    private ClipboardManager clipboard;
    /**
     * This is the query of the last filter run. It starts empty, so the first filter("") call
     * takes the unchanged-query path and shows all of filteredItems.
     */
    String lastQuery = "";


    public HistorySuggestionAdapter(Context context, int layoutResourceId) {
        // loadItems runs before filteredItems is assigned, so the two start equal.
        loadItems();
        this.context = context;
        filteredItems = items;
        // This comes after context is assigned because getContext returns that field.
        clipboard = (ClipboardManager)  getContext().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    private void loadItems() {
        items = PrefMachine.historyList.getValue();
    }


    public Context getContext() {
        return context;
    }

    @Override
    public int getCount() {
        return filteredItems.size();
    }

    @Override
    public Filter getFilter() {
        return new SuggestionFilter(this);
    }

    @Override
    public Object getItem(int position) {
        return filteredItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SuggestionViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_translation_filtered, parent, false);
            holder = new SuggestionViewHolder();
            holder.sourceText = (TextView) convertView.findViewById(R.id.tv_hist_source_lang);
            holder.targetText = (TextView) convertView.findViewById(R.id.tv_hist_target_lang);
            convertView.setTag(holder);
        } else {
            holder = (SuggestionViewHolder) convertView.getTag();
        }
        // Out-of-range positions are skipped, and the recycled row then keeps whatever text it had
        // before.
        if (position < filteredItems.size() && position >= 0) {
            LanguageWrapper wrapper = filteredItems.get(position);

            BingLanguageWrapper sWrap = wrapper.getSourceLang();
            BingLanguageWrapper tWrap = wrapper.getTargetLang();
            holder.sourceText.setText(sWrap.getContent());
            holder.targetText.setText(tWrap.getContent());
        }
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Reloading here means the next filter run searches the current history. filteredItems is
        // left alone, so the shown rows stay as they are until the filter runs again.
        loadItems();
        super.notifyDataSetChanged();
    }


}
