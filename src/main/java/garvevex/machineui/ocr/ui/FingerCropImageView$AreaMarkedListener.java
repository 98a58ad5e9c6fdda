package garvevex.machineui.ocr.ui;

/**
 * Interface definition for a callback to be invoked when the user marks an area of the image.
 */
public interface FingerCropImageView$AreaMarkedListener {
    /**
     * Called when the user has started marking an area in the image
     */
    void onAreaMarked();
}
