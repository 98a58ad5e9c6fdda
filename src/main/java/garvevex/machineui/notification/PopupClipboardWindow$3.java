package garvevex.machineui.notification;

import android.content.Intent;
import android.view.View;

import garvevex.OnClickListenerDebounced;
import garvevex.common.AppProvider;

class PopupClipboardWindow$3 extends OnClickListenerDebounced {
    final PopupClipboardWindow window;

    PopupClipboardWindow$3(PopupClipboardWindow window) {
        super();
        this.window = window;
    }

    @Override
    public void onDebouncedClick(View view) {
        // FLAG_ACTIVITY_NEW_TASK is needed because the stored context may not be an Activity. The
        // extras are written into the shared launchIntent itself.
        window.context.startActivity(AppProvider.launchIntent.putExtra("action", "translate_text")
                .putExtra("data", window.sourceText.getText()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        window.removeOverlayView();
    }
}
