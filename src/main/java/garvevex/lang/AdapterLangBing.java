/*
 * Adapter that shows Bing languages with optional section headers and voice input and output
 * icons. It registers itself with the shared LanguageList in its constructor so that list changes
 * trigger a refresh. Each row is bound by getItemView, which looks up the header position and
 * plugin availability through LanguageAssociations.
 */
package garvevex.lang;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.marstranslation.free.R;

import java.util.List;

import garvevex.common.AppProvider;
import garvevex.machine.api.bing.language.BingLanguage;
import garvevex.machine.api.bing.language.LanguageAssociations;
import garvevex.machine.api.language.LanguageList;
import garvevex.machine.api.language.LanguageListener;

public class AdapterLangBing extends AdapterLangAbs<BingLanguage> implements LanguageListener {
    private int layoutResId;

    // Constructor
    public AdapterLangBing(Context context, int layoutResId, List<BingLanguage> lang) {
        super(context, lang);
        this.layoutResId = layoutResId;
        // Registering here is what lets onLanguageListChanged call notifyDataSetChanged when the
        // language list changes.
        LanguageList.instance.add(this);
    }

    public View getItemView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up once per inflated row and cached in a ViewHolder tag; a layout may
        // lack the header or icon views, leaving those fields null.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutResId, parent, false);
            holder = new ViewHolder();
            holder.text = convertView.findViewById(R.id.textView);
            holder.header = convertView.findViewById(R.id.tv_header);
            holder.voiceInput = convertView.findViewById(R.id.iv_voice_input);
            holder.voiceOutput = convertView.findViewById(R.id.iv_voice_output);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (holder.header != null) {
            // The short list is loaded on first use, since its size marks where the alphabetical
            // section starts.
            if (LanguageAssociations.shortLanguageList == null)
                LanguageAssociations.loadShortLanguageList();
            // Position 0 opens the common-languages section, and the row whose index equals the
            // short list's size opens the alphabetical section: with five common languages, rows 0
            // to 4 are common and row 5 carries the second header.
            if (position == 0) {
                holder.header.setVisibility(View.VISIBLE);
                holder.header.setText(context.getString(R.string.common_langs));
            } else if (position == LanguageAssociations.shortLanguageList.size()) {
                holder.header.setVisibility(View.VISIBLE);
                holder.header.setText(context.getString(R.string.alpha_sorted));
            } else {
                // Hidden explicitly because a recycled row may still show a header from an earlier
                // position.
                holder.header.setVisibility(View.GONE);
            }
        }
        holder.text.setText(((BingLanguage) getItem(position)).getName());

        // Each icon is shown only when its plugin lookup returns non-null and hidden otherwise, so
        // a recycled row never keeps a stale icon.
        String voiceInputPlugin = LanguageAssociations.getVoiceInputPlugin(AppProvider.getContext(), ((BingLanguage) getItem(position)).getCode());
        String voiceOutputPlugin = LanguageAssociations.getVoiceOutputPlugin(((BingLanguage) getItem(position)).code);

        if (holder.voiceInput != null) {
            if (voiceInputPlugin != null)
                holder.voiceInput.setVisibility(View.VISIBLE);
            else
                holder.voiceInput.setVisibility(View.GONE);
        }

        if (holder.voiceOutput != null) {
            if (voiceOutputPlugin != null)
                holder.voiceOutput.setVisibility(View.VISIBLE);
            else
                holder.voiceOutput.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public void onLanguageListChanged() {
        notifyDataSetChanged();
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
        TextView text;
        TextView header;
        ImageView voiceInput;
        ImageView voiceOutput;
    }
}
