package garvevex.machineui.ocr.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * @description manage auto-focus in touch mode
 */
class CameraPreview$CameraTouchListener$TapListener extends android.view.GestureDetector.SimpleOnGestureListener {

    final CameraPreview$CameraTouchListener touchListener;

    /**
     * Only confirmed single taps reach here, so a double tap does not trigger touch focus twice.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        touchListener.preview.handleTouchFocus(e);
        return true;
    }

    CameraPreview$CameraTouchListener$TapListener(CameraPreview$CameraTouchListener cameratouchlistener) {
        super();
        touchListener = cameratouchlistener;
    }
}
