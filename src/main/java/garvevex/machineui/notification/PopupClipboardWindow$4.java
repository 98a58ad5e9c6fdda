package garvevex.machineui.notification;

import android.view.View;

import garvevex.OnClickListenerDebounced;

class PopupClipboardWindow$4 extends OnClickListenerDebounced {
    final PopupClipboardWindow window;

    PopupClipboardWindow$4(PopupClipboardWindow window) {
        super();
        this.window = window;
    }

    @Override
    public void onDebouncedClick(View v) {
        // Only detaches the view. The instance and sharedText keep their values.
        window.removeOverlayView();
    }
}
