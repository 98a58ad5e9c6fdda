/*
 * On a debounced tap in the OCR result popup, starts an activity with the app's launch intent,
 * carrying action "translate_text" and the popup's source text as "data".
 */
package garvevex.machineui.view.widget;

import android.view.View;

import garvevex.OnClickListenerDebounced;
import garvevex.common.AppProvider;

class MoreClickListener extends OnClickListenerDebounced {
    final OCRTranslateResultPopup popup;

    MoreClickListener(OCRTranslateResultPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onDebouncedClick(View v) {
        // putExtra changes and returns the same launchIntent object, so each tap overwrites the
        // same two extras on it.
        popup.getContext().startActivity(AppProvider.launchIntent.putExtra("action", "translate_text").putExtra("data", popup.sourceView.getText()));
    }
}
