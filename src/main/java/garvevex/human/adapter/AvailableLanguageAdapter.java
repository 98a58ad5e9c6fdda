/*
 * Shows a list of source-to-target language pairs, one row per pair with two language names and a
 * remove icon. RecyclerView calls onCreateViewHolder and onBindViewHolder, which hand off to
 * createHolder and bindHolder. Tapping a row's remove icon reports that row's position and pair to
 * the listener passed to the constructor. The adapter keeps the caller's list by reference rather
 * than copying it.
 */
package garvevex.human.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.marstranslation.free.R;

import java.util.ArrayList;
import java.util.List;

import garvevex.OnClickListenerDebounced;
import garvevex.human.language.MtLanguage;

public class AvailableLanguageAdapter extends RecyclerView.Adapter {

    OnItemClickListener onItemClickListener;

    /**
     * The constructor replaces this empty list with the caller's list, which may be null.
     */
    public List<SimpleLanguagePair> languagePairs = new ArrayList<>();

    public AvailableLanguageAdapter(List<SimpleLanguagePair> languagePairs, OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        this.languagePairs = languagePairs;
    }

    public AvailableLanguageHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_available_lang, parent, false);
        return new AvailableLanguageHolder(itemView);
    }

    /**
     * The click handler captures this position and pair when the row is bound, so a click reports
     * the values from that row's latest bind.
     */
    public void bindHolder(AvailableLanguageHolder holder, final int position) {
        final SimpleLanguagePair pair = languagePairs.get(position);
        holder.fromLanguageView.setText(pair.source.name);
        holder.toLanguageView.setText(pair.target.name);
        // When no listener was given, the remove icon gets no click handler here.
        if (onItemClickListener != null) {
            holder.removeIcon.setOnClickListener(new OnClickListenerDebounced() {
                @Override public void onDebouncedClick(View v) {
                    onItemClickListener.onItemClick(position, pair);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows rather than throwing.
        return languagePairs == null ? 0 : languagePairs.size();
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder only ever returns an AvailableLanguageHolder.
        bindHolder((AvailableLanguageHolder)holder, position);
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Looks up the row's child views once when the row is created, so binding only sets text and
     * listeners.
     */
    static class AvailableLanguageHolder extends RecyclerView.ViewHolder {

        TextView fromLanguageView, toLanguageView;
        private RelativeLayout sourceLayout, targetLayout;
        ImageView removeIcon;

        public AvailableLanguageHolder(View view) {
            super(view);
            fromLanguageView = (TextView)view.findViewById(R.id.sp_from_lang);
            toLanguageView = (TextView)view.findViewById(R.id.sp_to_lang);
            sourceLayout = (RelativeLayout)view.findViewById(R.id.rl_source);
            targetLayout = (RelativeLayout)view.findViewById(R.id.rl_target);
            removeIcon = (ImageView)view.findViewById(R.id.iv_remove);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int index, SimpleLanguagePair pair);
    }

    /**
     * Compares by its two languages, so two pairs holding equal languages are equal as list or set
     * elements. Both languages must be non-null, because equals and hashCode call methods on them.
     */
    public static class SimpleLanguagePair {
        MtLanguage source, target;

        public SimpleLanguagePair(MtLanguage source, MtLanguage target) {
            this.source = source;
            this.target = target;
        }

        @Override public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            SimpleLanguagePair that = (SimpleLanguagePair)o;
            return source.equals(that.source) && target.equals(that.target);
        }

        @Override public int hashCode() {
            // The order of the two languages matters: the pair (A, B) generally hashes differently
            // from (B, A).
            int result = source.hashCode();
            result = 31 * result + target.hashCode();
            return result;
        }
    }
}
