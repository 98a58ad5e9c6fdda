/*
 * Turns a screen-capture grant into single screenshots. requestPermission opens the system consent
 * dialog, and the activity hands the dialog's result to createFromResult, which wraps the granted
 * MediaProjection. Each requestCapture sets up an ImageReader and a virtual display. The first
 * frame that can be read releases both, is saved as a JPEG, and its path goes to the
 * ImageListener. stopCapture releases whatever is still open and ends the projection.
 */
package garvevex.machine.capture;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.File;

import garvevex.common.AppProvider;
import garvevex.common.LogUtil;
import garvevex.machine.utils.BitmapUtils;
import garvevex.machine.utils.ExternalPersistenceUtils;

/**
 * Holds a granted MediaProjection and takes one frame of the screen per requestCapture, saved as
 * a JPEG in the cache directory.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScreenCaptureHelper {
    /**
     * Request code that createFromResult matches against the consent dialog's result.
     */
    static final int REQUEST_CODE = 4221;

    private final MediaProjection projection;
    private ImageListener imageListener;
    private VirtualDisplay virtualDisplay;
    private ImageReader imageReader;

    private ScreenCaptureHelper(MediaProjection projection) {
        this.projection = projection;
    }

    /**
     * The result goes to the activity's onActivityResult, which hands it to createFromResult.
     */
    public static void requestPermission(Activity activity) {
        MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        activity.startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CODE);
    }

    /**
     * Returns null for any result other than a granted capture request.
     */
    public static ScreenCaptureHelper createFromResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // A cancelled dialog or another request's result yields no helper.
        if (requestCode != REQUEST_CODE || resultCode != Activity.RESULT_OK) {
            return null;
        }
        MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        return new ScreenCaptureHelper(manager.getMediaProjection(resultCode, data));
    }

    public void setImageListener(ImageListener imageListener) {
        this.imageListener = imageListener;
    }

    /**
     * Mirrors the screen into an ImageReader and keeps the first frame that arrives.
     */
    public void requestCapture() {
        // Captures at the full screen size in pixels for the current orientation.
        DisplayMetrics metrics = AppProvider.getContext().getResources().getDisplayMetrics();
        final int width = metrics.widthPixels;
        final int height = metrics.heightPixels;
        // Two buffers, which acquireLatestImage needs so it can skip to the newest frame.
        imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                // Null when no new frame is ready; the next callback tries again.
                Image image = reader.acquireLatestImage();
                if (image == null) {
                    return;
                }
                // Rows may be padded past the visible width; the bitmap takes the padded width
                // and is cut back to the screen afterwards.
                Image.Plane plane = image.getPlanes()[0];
                // E.g. a 1080-pixel-wide screen with a row stride of 4352 bytes and 4 bytes per
                // pixel gives a 1088-pixel-wide bitmap, later cut to 1080.
                Bitmap bitmap = Bitmap.createBitmap(plane.getRowStride() / plane.getPixelStride(), height, Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(plane.getBuffer());
                // The image is closed and the display released right after copying, so only this
                // first frame is saved.
                image.close();
                releaseDisplay();

                // Every capture writes the same cache file, replacing the previous one.
                File file = new File(ExternalPersistenceUtils.getCachePath("capture.jpg"));
                // saveBitmap returns null on success, or else an error text; the listener hears
                // only of successes.
                String message = BitmapUtils.saveBitmap(Bitmap.createBitmap(bitmap, 0, 0, width, height), file);
                if (message != null) {
                    LogUtil.logError("ScreenCaptureHelper", message);
                } else if (imageListener != null) {
                    imageListener.onImageSaved(file.getPath());
                }
            }
        }, null);
        // Mirrors the main display into the reader's surface; it is created after the listener is
        // set, so the listener is in place when frames start to arrive.
        virtualDisplay = projection.createVirtualDisplay("capture", width, height, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, null);
    }

    private void releaseDisplay() {
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
    }

    /**
     * Also ends the grant; capturing again needs a new helper from requestPermission and
     * createFromResult.
     */
    public void stopCapture() {
        releaseDisplay();
        projection.stop();
    }

    public interface ImageListener {
        void onImageSaved(String imagePath);
    }
}
