package garvevex.machineui.ocr.ui;

import android.view.ScaleGestureDetector;

/**
 * @description zoom camera
 */
class CameraPreview$CameraTouchListener$ScaleListener extends android.view.ScaleGestureDetector.SimpleOnScaleGestureListener {

    final CameraPreview$CameraTouchListener touchListener;

    @Override
    public boolean onScale(android.view.ScaleGestureDetector detector) {
        // Passes each pinch step's incremental factor. Returning true makes the detector restart
        // the factor from the current span.
        touchListener.preview.setZoom(detector.getScaleFactor());
        return true;
    }

    CameraPreview$CameraTouchListener$ScaleListener(CameraPreview$CameraTouchListener cameratouchlistener) {
        super();
        touchListener = cameratouchlistener;
    }
}
