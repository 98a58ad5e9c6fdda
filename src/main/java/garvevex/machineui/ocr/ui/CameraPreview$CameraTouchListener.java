package garvevex.machineui.ocr.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import garvevex.machine.camera.model.FocusMode;

/**
 * @description detect tap and scale event
 */
class CameraPreview$CameraTouchListener implements View.OnTouchListener {

    private android.view.ScaleGestureDetector scaleDetector;
    private android.view.GestureDetector tapDetector;
    final CameraPreview preview;

    /**
     * Multi-touch goes only to the scale detector. Single touches reach the tap detector only when
     * touch focus is supported and the mode is TOUCH. Returning true consumes every event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        preview.resetTouchState();

        if (event.getPointerCount() > 1) {
            scaleDetector.onTouchEvent(event);
        } else if (preview.focusSupported && preview.focusMode == FocusMode.TOUCH) {
            tapDetector.onTouchEvent(event);
        }
        return true;
    }

    CameraPreview$CameraTouchListener(CameraPreview cameraPreview) {
        super();
        preview = cameraPreview;
        // Both detectors are built with the preview's activity as context.
        scaleDetector = new android.view.ScaleGestureDetector(preview.activity, new CameraPreview$CameraTouchListener$ScaleListener(this));
        tapDetector = new android.view.GestureDetector(preview.activity, new CameraPreview$CameraTouchListener$TapListener(this));
    }
}
