/*
 * Callbacks through which an OCR run reports its stages and outcome.
 */
package garvevex.machineui.ocr;

/**
 * OCR 结果 listener
 */
public interface OCRResultListener {
    void onStart();

    void onResult(String text);

    void onReset();

    void onError(String message);

    void onClear();
}
