package garvevex.lang;

import android.widget.TextView;

/**
 * Cached name view, kept in the row's tag.
 */
public class AdapterLangMt$ViewHolder {
    TextView languageName;
}
