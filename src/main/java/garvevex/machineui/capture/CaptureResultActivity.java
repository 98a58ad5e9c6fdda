/*
 * Runs the select-and-recognise flow on a saved screenshot. initComponents loads the image named
 * by the imagePath extra and links DrawView to OcrResultView. scan clips the drawn area to the
 * image and hands it to recognize on a worker thread. recognize crops, shrinks and encodes the
 * area, then sends it to the OCR service; on success it maps every word's box onto the screen for
 * OcrResultView. Failures after scanning starts are shown through showScanError, and each state
 * change goes to the static captureListener.
 */
package garvevex.machineui.capture;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;

import com.marstranslation.free.R;

import java.io.File;
import java.util.ArrayList;

import garvevex.common.BaseActivity;
import garvevex.common.ErrorHandler;
import garvevex.machine.api.baidu.baiduocr.BaiduRetrofitClient;
import garvevex.machine.api.baidu.baiduocr.response.BaiduOcrResult;
import garvevex.machine.api.baidu.baiduocr.response.BaiduRet;
import garvevex.machine.utils.BitmapUtils;
import garvevex.machine.utils.ExternalPersistenceUtils;
import garvevex.machine.utils.FileSizeLimiter;
import garvevex.machineui.util.Utils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Shows a screenshot, lets the user select an area with DrawView and puts the translation of each
 * word recognised there over its place (OcrResultView). The floating CaptureIcon follows its
 * states through the CaptureListener.
 */
public class CaptureResultActivity extends BaseActivity {
    /**
     * Set in initComponents and cleared in onDestroy only by the same instance, so an older screen
     * being destroyed does not unset a newer one.
     */
    public static CaptureResultActivity instance;
    /**
     * Static so other classes can report a failed translation; it puts the icon in its cancel
     * state.
     */
    public static TranslateCallback translateCallback;
    /**
     * Called without null checks, so it must be set before start.
     */
    private static CaptureListener captureListener;

    /**
     * The dialog over the result (OcrResultView's region dialog); a tap on the icon closes it.
     */
    public Dialog overlay;
    /**
     * Each recognised word followed by a newline; empty until a scan succeeds.
     */
    public String originalText = "";
    private Bitmap bitmap;
    private DrawView drawView;
    private OcrResultView ocrResultView;

    public static void start(Context context, String imagePath) {
        // NEW_TASK lets a context that is not an activity start this screen.
        context.startActivity(new Intent(context, CaptureResultActivity.class).putExtra("imagePath", imagePath).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static boolean isRunning() {
        return instance != null && !instance.isFinishing();
    }

    public static void setCaptureListener(CaptureListener listener) {
        captureListener = listener;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        initLayout(R.layout.activity_capture_result, false);
    }

    @Override
    protected void initComponents() {
        instance = this;
        overlay = new Dialog(this);
        bitmap = BitmapUtils.decodeFile(new File(getIntent().getStringExtra("imagePath")));
        ocrResultView = (OcrResultView) findViewById(R.id.ocr_result);
        drawView = (DrawView) findViewById(R.id.draw_view);
        ocrResultView.setOriginalBitmap(bitmap);
        drawView.setOcrResultView(ocrResultView);
        // Any change of the selection re-arms the icon for a new scan.
        drawView.setListener(new DrawView.SizeChangeListener() {
            @Override
            public void onRectChanged(Rect rect) {
                captureListener.showScanReadyState();
            }
        });
        translateCallback = new TranslateCallback() {
            @Override
            public void onTranslateError() {
                captureListener.showCancelState();
            }
        };
        captureListener.showScanReadyState();
    }

    public void closeOverlay() {
        overlay.dismiss();
    }

    /**
     * The selected area, cut to the image, is recognised off the UI thread.
     */
    public void scan() {
        final Rect rect = drawView.getSelectedRect();
        // intersect clips rect in place: e.g. a drawn (-20, 50, 300, 400) on a 1080-wide image
        // becomes (0, 50, 300, 400). With no overlap it leaves rect unchanged and returns false.
        if (!rect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
            ErrorHandler.showMessage(getString(R.string.crop_no_select));
            return;
        }
        drawView.setScanning(true);
        captureListener.showScanningState();
        new Thread(new Runnable() {
            @Override
            public void run() {
                recognize(rect);
            }
        }).start();
    }

    /**
     * Crops, limits and encodes the area as OcrTask does for the camera, then maps each word's
     * box from the sent image back onto the screen: scaled by what the limiter shrank, shifted by
     * the area's corner.
     */
    final void recognize(final Rect rect) {
        String path = ExternalPersistenceUtils.getCropImageFile().getPath();
        // saveBitmap and compressImage both return null on success, or else an error text that
        // ends the scan.
        String errMessage = BitmapUtils.saveBitmap(Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height()), new File(path));
        if (errMessage == null) {
            // Limits the crop file to 299 KB in place, since the source and target are the same
            // path.
            errMessage = new FileSizeLimiter(path, path, 299 * 1024).compressImage();
        }
        if (errMessage != null) {
            postScanError(errMessage);
            return;
        }
        Bitmap sent = BitmapUtils.decodeFile(new File(path));
        // Re-encodes the decoded bitmap as a quality-100 JPEG rather than reusing the limited
        // file's bytes, so its size is checked again.
        String base64Image = Utils.bitmapToBase64(sent);
        if (base64Image.length() > 300 * 1024) {
            postScanError(getString(R.string.image_too_big));
            return;
        }
        // E.g. a 600-pixel-wide area shrunk to 400 pixels gives 1.5, and a word at left 10, width
        // 20 in the sent image spans rect.left + 15 to rect.left + 45. The same factor scales
        // heights.
        final float scale = (float) rect.width() / sent.getWidth();

        // Retrofit 1 delivers this callback on the main thread, so views are updated directly.
        BaiduRetrofitClient.getInstance().getService().performOcr("pc", "10.10.10.10", "LocateRecognize", "CHN_ENG", 1, base64Image, new Callback<BaiduOcrResult>() {
            @Override
            public void success(BaiduOcrResult result, Response response) {
                if (result.retData.size() == 0) {
                    showScanError(getString(R.string.no_words));
                    return;
                }
                StringBuilder text = new StringBuilder();
                for (BaiduRet ret : result.retData) {
                    ret.screenRect = new RectF(rect.left + ret.rect.left * scale, rect.top + ret.rect.top * scale,
                            rect.left + (ret.rect.left + ret.rect.width) * scale, rect.top + (ret.rect.top + ret.rect.height) * scale);
                    text.append(ret.word).append("\n");
                }
                originalText = text.toString();
                drawView.setScanning(false);
                ocrResultView.setRegions(new ArrayList<BaiduRet>(result.retData));
                captureListener.showCloseState();
            }

            @Override
            public void failure(RetrofitError e) {
                showScanError(e.getMessage());
            }
        });
    }

    /**
     * recognize runs off the UI thread, so its early errors are posted back to the UI thread.
     */
    private void postScanError(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showScanError(message);
            }
        });
    }

    /**
     * Must run on the UI thread; it ends the scanning state and moves the icon to its done state.
     */
    final void showScanError(String message) {
        drawView.setScanning(false);
        ErrorHandler.showMessage(message);
        captureListener.showScanDoneState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
            translateCallback = null;
            // The icon returns to its capture state when the current screen goes away.
            captureListener.showCaptureState();
        }
    }

    public interface CaptureListener {
        void showCancelState();

        void showScanReadyState();

        void showCaptureState();

        void showCloseState();

        void showScanDoneState();

        void showScanningState();
    }

    public interface TranslateCallback {
        void onTranslateError();
    }
}
