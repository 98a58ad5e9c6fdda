/*
 * Holds one history row's views in the row's tag, so HistoryListAdapter.getView can rebind a
 * recycled row without looking its views up again.
 */
package garvevex.machineui.view.widget;

import android.widget.LinearLayout;
import android.widget.TextView;

import garvevex.machineui.view.widget.toolbar.VerticalToolbarWhite;

public class HistoryItemViewHolder {
    TextView sourceLang, targetLang, sourceLangName, targetLangName;
    VerticalToolbarWhite toolbar;
    LinearLayout toolbarContainer;
}
