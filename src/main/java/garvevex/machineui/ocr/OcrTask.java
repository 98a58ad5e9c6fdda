/*
 * Runs text recognition on the area a user marked in a FingerCropImageView and reports progress
 * through an OCRResultListener. recognize() posts onStart, then a background thread resets the
 * listener, saves the crop to a file, compresses it and encodes it as Base64. The thread then
 * sends the image to the OCR service through BaiduRetrofitClient. Every listener call is wrapped
 * in a small Runnable and posted with Activity.runOnUiThread, so the listener runs only on the UI
 * thread while the image work stays off it. The service callback joins the recognised words into
 * one result or posts an error.
 */
package garvevex.machineui.ocr;

import android.app.Activity;
import android.graphics.Bitmap;

import com.marstranslation.free.R;

import java.io.File;

import garvevex.common.AppProvider;
import garvevex.machine.api.baidu.baiduocr.BaiduRetrofitClient;
import garvevex.machine.api.baidu.baiduocr.response.BaiduOcrResult;
import garvevex.machine.api.baidu.baiduocr.response.BaiduRet;
import garvevex.machine.utils.BitmapUtils;
import garvevex.machine.utils.ExternalPersistenceUtils;
import garvevex.machine.utils.FileSizeLimiter;
import garvevex.machineui.ocr.ui.FingerCropImageView;
import garvevex.machineui.util.Utils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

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

    /**
     * From the worker thread, each post method queues its callback for the UI thread and returns
     * without waiting.
     */
    final void postError(final String message) {
        activity.runOnUiThread(new ErrorPoster(this, message));
    }

    final void postReset() {
        activity.runOnUiThread(new ResetPoster(this));

    }

    final void postClear(String message) {
        activity.runOnUiThread(new ClearPoster(this));
    }

    private void postStart() {
        activity.runOnUiThread(new StartPoster(this));
    }

    final void postResult(final String message) {
        activity.runOnUiThread(new ResultPoster(this, message));
    }

    public void recognize() {
        // onStart is posted before the thread starts, so it reaches the listener ahead of the
        // worker's onReset.
        postStart();
        new Thread(new RecognizeWorker(this)).start();
    }

    static class ErrorPoster implements Runnable {
        final OcrTask task;
        final String message;

        ErrorPoster(OcrTask task, String message) {
            this.task = task;
            this.message = message;
        }

        @Override
        public void run() {
            task.listener.onError(message);
        }
    }

    static class ClearPoster implements Runnable {
        final OcrTask task;

        ClearPoster(OcrTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            task.listener.onClear();
        }
    }

    static class ResetPoster implements Runnable {
        final OcrTask task;

        ResetPoster(OcrTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            task.listener.onReset();
        }

    }

    static class ResultPoster implements Runnable {
        final OcrTask task;
        final String message;

        ResultPoster(OcrTask task, String message) {
            this.task = task;
            this.message = message;
        }

        @Override
        public void run() {
            task.listener.onResult(message);
        }
    }

    static class StartPoster implements Runnable {
        final OcrTask task;

        StartPoster(OcrTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            task.listener.onStart();
        }
    }

    static class RecognizeWorker implements Runnable {
        final OcrTask task;

        RecognizeWorker(OcrTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            // The listener is reset before any check, so a run that fails early is still reset
            // before its error arrives.
            task.postReset();

            // A false return from init() means there is no usable crop area, which ends the run
            // with the crop_no_select message.
            if (!task.cropView.init()) {
                task.postError(AppProvider.getContext().getResources().getString(R.string.crop_no_select));
                return;
            }

            if (task.cropView.saveCroppedImage(ExternalPersistenceUtils.getCropImageFile().getPath())) {
                String errMessage;

                // 将图片压缩到限定大小以内
                errMessage = new FileSizeLimiter(ExternalPersistenceUtils.getCropImageFile().getPath(), ExternalPersistenceUtils.getCropImageFile().getPath(), 299 * 1024).compressImage();

                // FileSizeLimiter rewrites the file in place with a cap of 299 * 1024 = 306176
                // bytes; a non-null return is treated as the error text and ends the run.
                if (errMessage != null) {
                    task.postError(errMessage);
                    return;
                }

                Bitmap bitmap = BitmapUtils.decodeFile(new File(ExternalPersistenceUtils.getCropImageFile().getPath()));
                String base64Image = Utils.bitmapToBase64(bitmap);

                // The Base64 string is checked on its own against 300 * 1024 = 307200 characters
                // before it is sent.
                if (base64Image.length() > 300 * 1024) {
                    task.postError(AppProvider.getContext().getString(R.string.image_too_big));
                    return;
                }

                // onClear is posted only after the image has passed every check, just before the
                // request goes out.
                task.postClear("");

                // The request is asynchronous: OcrResultCallback posts the outcome, and the worker
                // thread ends here.
                BaiduRetrofitClient.getInstance().getService().performOcr("pc", "10.10.10.10", "LocateRecognize", "CHN_ENG", 1, base64Image, new OcrResultCallback(this));
            } else {
                task.postError(AppProvider.getString2(R.string.orc_task_extraction_failed));
            }

        }

        static class OcrResultCallback implements Callback<BaiduOcrResult> {
            final RecognizeWorker runnable;

            OcrResultCallback(RecognizeWorker runnable) {
                this.runnable = runnable;
            }

            /**
             * An empty retData list becomes the no_words error; otherwise the words are joined
             * with no separator, so ["Hello", "World"] yields "HelloWorld".
             */
            public void handleResult(BaiduOcrResult ocrResult, Response response) {
                StringBuilder result = new StringBuilder();
                if (ocrResult.retData.size() == 0) {
                    runnable.task.postError(AppProvider.getContext().getResources().getString(R.string.no_words));
                } else {
                    for (BaiduRet r : ocrResult.retData) {
                        result.append(r.word);
                    }
                    runnable.task.postResult(result.toString());
                }
            }

            @Override
            public void failure(RetrofitError e) {
                // Network and HTTP failures pass the Retrofit message straight to onError.
                runnable.task.postError(e.getMessage());
            }

            @Override
            public void success(BaiduOcrResult baiduOcrResult, Response response) {
                handleResult(baiduOcrResult, response);
            }
        }
    }
}
