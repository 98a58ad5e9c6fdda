/*
 * Base list adapter for language choices that keeps a full copy and a filtered copy of the
 * languages. Subclasses supply row views through getItemView and read the filtered items, while
 * filter rebuilds that list and notifies the view.
 */
package garvevex.lang;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import garvevex.common.BaseLanguage;

public abstract class AdapterLangAbs<T extends BaseLanguage> extends BaseAdapter {
    protected List<T> items;
    protected Context context;
    /**
     * Unfiltered copy taken once in the constructor; filtering only reads it, so it is the source
     * for every rebuild.
     */
    private List<T> allItems;

    public AdapterLangAbs(Context context, List<T> items) {
        this.context = context;
        this.items = new ArrayList<>(items);
        allItems = new ArrayList<>(items);
    }

    /**
     * A null filter is ignored, and an empty one restores the full list.
     */
    public void filter(String filter) {
        if (filter == null || (items == null) || (allItems == null) || allItems.isEmpty())
            return;
        if (filter.length() == 0)
            items = new ArrayList<>(allItems);
        else
            applyFilter(filter);
        notifyDataSetChanged();
    }

    /**
     * Case-insensitive substring match on the name: filter "en" keeps English and French.
     * Languages with a null name never match.
     */
    public void applyFilter(String filter) {
        items.clear();
        for (T language : allItems) {
            String name = language.getName();
            if (name != null && name.toLowerCase().contains(filter.toLowerCase())) {
                items.add(language);
            }
        }
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, convertView, parent);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, convertView, parent);
    }

    /**
     * Ids are positions, which shift when the list is filtered, so they are not stable.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    public abstract View getItemView(int position, View convertView, ViewGroup parent);
}
