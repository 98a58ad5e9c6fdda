/*
 * Builds a vertical layout with a single-line search field above a list fed by the given adapter.
 * Each keystroke passes the field's whole current text to the adapter's filter, so the list
 * narrows as the user types. A tap first reports the adapter's item at that position to the
 * selection listener, and only then calls the popup listener's onShow, if one has been set.
 */
package garvevex.lang;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.marstranslation.free.R;

import garvevex.common.BaseLanguage;

/**
 * A searchable language list for a picker dialog. A tap selects the language and calls the
 * popup listener's onShow, which closes the dialog.
 */
public class ListLanguageView<T extends BaseLanguage> extends LinearLayout {
    /**
     * Set after construction through setPopupViewListener and null until then, so a tap before
     * that only reports the selection.
     */
    private PopupViewListener popupViewListener;

    public ListLanguageView(Context context, final OnLanguageSelectedListener<T> listener, final AdapterLangAbs<T> adapter) {
        super(context);
        setOrientation(VERTICAL);
        EditText search = new EditText(context);
        search.setHint(R.string.search_language);
        search.setSingleLine();
        addView(search);
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        addView(list);
        search.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The full text is passed, not only the changed span, so deleting characters
                // widens the filter again.
                adapter.filter(s.toString());
            }

            public void afterTextChanged(Editable s) {
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is cast to T without a check, so the adapter must hold only T items.
                listener.onLanguageSelected((T) adapter.getItem(position));
                if (popupViewListener != null) {
                    popupViewListener.onShow();
                }
            }
        });
    }

    public void setPopupViewListener(PopupViewListener popupViewListener) {
        this.popupViewListener = popupViewListener;
    }
}
