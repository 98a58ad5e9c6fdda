/*
 * Caches a suggestion row's source and target text views in the row's tag, so
 * HistorySuggestionAdapter.getView can reuse them.
 */
package garvevex.machineui.view.widget;

import android.widget.TextView;

public class SuggestionViewHolder {
    TextView sourceText;
    TextView targetText;
}
