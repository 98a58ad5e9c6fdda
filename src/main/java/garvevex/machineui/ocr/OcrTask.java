package garvevex.machineui.ocr;

import android.app.Activity;

import garvevex.machineui.ocr.ui.FingerCropImageView;

/**
 * Crops the selected area, uploads it for OCR, and reports through the listener on the UI thread.
 */
public class OcrTask {
    FingerCropImageView cropView;
    public OCRResultListener listener;
    Activity activity;

    /**
     * 构造函数
     *
     * @param listener 结果回调
     * @param cropView ImageView进行剪切预览
     */
    public OcrTask(Activity activity, OCRResultListener listener, FingerCropImageView cropView) {
        this.listener = listener;
        this.cropView = cropView;
        this.activity = activity;
    }

    final void postError(final String message) {
        activity.runOnUiThread(new OcrTask$1(this, message));
    }

    final void postReset() {
        activity.runOnUiThread(new OcrTask$3(this));

    }

    /**
     * The message argument is not passed on. Listeners get only onClear.
     */
    final void postClear(String message) {
        activity.runOnUiThread(new OcrTask$2(this));
    }

    private void postStart() {
        activity.runOnUiThread(new OcrTask$5(this));
    }

    final void postResult(final String message) {
        activity.runOnUiThread(new OcrTask$4(this, message));
    }

    public void recognize() {
        postStart();
        // onStart is queued first. Image work and upload then run off the UI thread.
        new Thread(new OcrTask$6(this)).start();
    }
}
