/*
 * Adapter that shows machine-translation languages as rows holding only a name, reusing one
 * inflated item layout per row through a ViewHolder. It reads from the filtered items list of its
 * base class, so getCount and getItem follow the current filter.
 */
package garvevex.lang;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.marstranslation.free.R;

import java.util.List;

import garvevex.human.language.MtLanguage;

public class AdapterLangMt extends AdapterLangAbs<MtLanguage> {

    public AdapterLangMt(Context context, List<MtLanguage> items) {
        super(context, items);
    }

    public View getItemView(int position, View convertView, ViewGroup parent) {
        // The item comes from the filtered list, so positions refer to rows currently shown, not
        // to the full list.
        MtLanguage language = (MtLanguage) getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mt_lang, parent, false);
            holder = new ViewHolder();
            holder.languageName = convertView.findViewById(R.id.tv_language_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.languageName.setText(language.name);

        return convertView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        return getItemView(position, convertView, parent);
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    public static class ViewHolder {
        TextView languageName;
    }
}
