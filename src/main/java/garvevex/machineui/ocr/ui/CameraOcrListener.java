/*
 * Passes OCR progress, result and error callbacks to its CameraFragment as messages or a
 * translation request until disable() is called; after that each callback returns at once, which
 * is how the fragment drops a superseded task's results.
 */
package garvevex.machineui.ocr.ui;

import com.marstranslation.free.R;

import garvevex.machineui.ocr.OCRResultListener;

public class CameraOcrListener implements OCRResultListener {

    final CameraFragment owner;
    public boolean disabled;

    public CameraOcrListener(CameraFragment owner) {
        this.owner = owner;
        this.disabled = false;
    }

    @Override
    public void onStart() {
        if (disabled) return;
    }

    @Override
    public void onResult(String localizedText) {
        if (disabled) return;
        owner.showResult(localizedText);
    }

    @Override
    public void onReset() {
        if (disabled) return;
        owner.showMessage(owner.getString(R.string.cutting_image), true, 0);
    }

    @Override
    public void onError(String text) {
        if (disabled) return;
        owner.showMessage(text, false, 0);
    }

    @Override
    public void onClear() {
        if (disabled) return;
        owner.showMessage(owner.getString(R.string.sending_image), true, 0);
    }

    /**
     * One-way; nothing here clears the flag.
     */
    public void disable() {
        disabled = true;
    }

}
