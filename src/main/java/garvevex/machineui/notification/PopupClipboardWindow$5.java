package garvevex.machineui.notification;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

class PopupClipboardWindow$5 implements View.OnTouchListener {
    private int lastX;
    private int lastY;
    private float lastRawX;
    private float lastRawY;
    final PopupClipboardWindow window;

    PopupClipboardWindow$5(PopupClipboardWindow window) {
        this.window = window;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.rootView.getLayoutParams();

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = params.x;
                lastY = params.y;
                lastRawX = motionEvent.getRawX();
                lastRawY = motionEvent.getRawY();
                // Consuming DOWN is required to receive the following MOVE events.
                return true;
            case MotionEvent.ACTION_MOVE:
                // The window moves by the finger's travel since DOWN. For example, x 100 and raw
                // 200, then raw 250, gives x 150.
                params.x = lastX + (int) (motionEvent.getRawX() - lastRawX);
                params.y = lastY + (int) (motionEvent.getRawY() - lastRawY);

                PopupWindow.windowManager.updateViewLayout(window.rootView, params);
                return true;
            default:
                // Other actions are not consumed.
                return false;
        }
    }
}
