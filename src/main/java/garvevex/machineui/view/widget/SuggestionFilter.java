/*
 * Narrows HistorySuggestionAdapter's history to entries whose source text contains the query,
 * ignoring case, and hands the result back to the adapter. An empty query keeps every entry, and a
 * query equal to lastQuery reuses the current filteredItems without searching. publishResults
 * replaces filteredItems and notifies the adapter, which also reloads items.
 */
package garvevex.machineui.view.widget;

import android.widget.Filter;

import java.util.ArrayList;

import garvevex.machine.api.bing.language.LanguageWrapper;
import garvevex.machine.api.language.LanguageLinkedList;

class SuggestionFilter extends Filter {
    final HistorySuggestionAdapter owner;

    SuggestionFilter(HistorySuggestionAdapter suggestionFilter) {
        this.owner = suggestionFilter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        //使用Filter过滤时候，第一个参数传进来的是输入内容
        // 执行匹配的结果可以通过FilterResults类进行配置，
        // 注意数据的类型（例如匹配的过滤记录集合）需要由开发者自己进行维护，而并没有一个公共容器保存。

        owner.emptyQuery = "".equals(constraint.toString());
        FilterResults results = new FilterResults();
        // For example, sending "he" twice in a row returns the current filteredItems the second
        // time without scanning, even if items has changed in between.
        if (constraint.toString().equals(owner.lastQuery)) {
            results.count = owner.filteredItems.size();
            results.values = owner.filteredItems;
            owner.lastQuery = constraint.toString();
        } else {
            owner.lastQuery = constraint.toString();
            LanguageLinkedList filtered = new LanguageLinkedList(new ArrayList<>());
            if (owner.emptyQuery) {
                filtered.addAll(owner.items);
            } else {
                // "Hel" becomes "hel" and matches the source text "Say hello"; only the source
                // side is searched, never the translation.
                String log = constraint.toString().toLowerCase();
                for (int i = 0; i < owner.items.size(); i++) {
                    LanguageWrapper l = owner.items.get(i);
                    if (l.getSourceLang().getContent().toLowerCase().contains(log.toString().toLowerCase())) {
                        filtered.add(l);
                    }
                }
            }
            results.count = filtered.size();
            results.values = filtered;
        }

        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // This replaces the shown rows, and the notifyDataSetChanged that follows also reloads the
        // full history for the next search.
        owner.filteredItems = (LanguageLinkedList) results.values;
        owner.notifyDataSetChanged();

    }
}
