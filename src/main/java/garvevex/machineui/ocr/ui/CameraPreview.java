/*
 * Shows a live Camera preview in a TextureView and handles focus and zoom on top of it. The
 * constructor selects auto focus if the camera lists it, chooses the largest preview size, then
 * waits for the surface. When the surface becomes available, the overlay bitmap and the
 * pixel-to-camera scale are sized to it. A transform matrix keeps the preview's proportions, the
 * preview starts rotated 90 degrees, and a touch listener is installed. In TOUCH mode a single tap
 * sets focus and metering areas, draws corner brackets on the overlay view and runs autofocus; a
 * pinch changes the zoom level. The owner calls startAutoFocus, which ends in
 * FocusCallback.onFocused once focus is done or known to be unsupported.
 */
package garvevex.machineui.ocr.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;

import com.marstranslation.free.R;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import garvevex.common.LogUtil;
import garvevex.machine.camera.interfaces.FocusCallback;
import garvevex.machine.camera.interfaces.KeyEventsListener;
import garvevex.machine.camera.model.FocusMode;

public class CameraPreview extends TextureView implements Camera.AutoFocusCallback, TextureView.SurfaceTextureListener {
    Activity activity;
    boolean focusSupported;
    /**
     * Only AUTO and TOUCH are handled in this class. In TOUCH mode, taps choose the focus area.
     */
    FocusMode focusMode = FocusMode.TOUCH;
    private Camera camera;
    private int previewWidth;
    private int previewHeight;
    /**
     * These are pixels per camera-area unit: the surface size divided by the 2000-unit span from
     * -1000 to 1000. For example, a 1080 px wide surface gives a scaleX of 0.54.
     */
    private float scaleX;
    private float scaleY;
    private ImageView overlayView;
    private Canvas overlayCanvas;
    private Paint paint;
    /**
     * focusing prevents a second autoFocus call while one is running; focusComplete records that
     * the last one finished.
     */
    private boolean focusing;
    private boolean focusComplete;
    /**
     * Null until the first tap and never cleared afterwards. Whether it is set decides if
     * onAutoFocus reports directly or leaves the report to startAutoFocus.
     */
    private Rect focusRect;
    private float zoom = 1f;
    private FocusCallback focusCallback;
    private Camera.PreviewCallback previewCallback;
    /**
     * Checked only when the preview callback is installed or reinstalled. Setting it does not
     * remove a callback the camera already has.
     */
    private boolean previewCallbackPaused = false;

    public CameraPreview(Activity activity, Camera camera, ImageView overlayView,
                         FocusCallback focusCallback,
                         KeyEventsListener keyEventsListener,
                         Camera.PreviewCallback previewCallback) {
        super(activity);
        this.activity = activity;
        this.camera = camera;
        this.overlayView = overlayView;
        this.focusCallback = focusCallback;
        this.previewCallback = previewCallback;
        this.previewCallbackPaused = false;

        // Without a camera nothing is configured and no surface listener is registered, so the
        // preview never starts.
        if (camera != null && camera.getParameters() != null) {
            List<String> focusModes = camera.getParameters().getSupportedFocusModes();
            // Focus support is judged by FOCUS_MODE_AUTO alone, and AUTO is set only where it is
            // listed: setParameters refuses a mode the camera lacks (a fixed-focus one).
            focusSupported = focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO);

            Camera.Parameters parameters = camera.getParameters();
            if (focusSupported) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }

            // The largest size is used regardless of the view's aspect ratio; getTransformMatrix
            // corrects the shape on screen.
            Pair<Integer, Integer> optimalSize = largestPreviewSize(parameters.getSupportedPreviewSizes());
            parameters.setPreviewSize(optimalSize.first, optimalSize.second);

            camera.setParameters(parameters);
            // The size is read back from the applied parameters, so later matrix math uses the
            // size the camera actually kept.
            previewWidth = parameters.getPreviewSize().width;
            previewHeight = parameters.getPreviewSize().height;

            registerSurfaceListener();
        }
    }

    private int toFocusCoord(float coordinate) {
        // Clamps to the camera-area range and rounds. For example, 1034.6 becomes 1000 and -12.4
        // becomes -12.
        return coordinate > 1000 ? 1000 : coordinate < -1000 ? -1000 : Math.round(coordinate);
    }

    private int clampValue(int value, int min, int max) {
        if (value > max) {
            value = max;
        } else if (value < min) {
            value = min;
        }
        return value;
    }

    private Rect focusRectAt(float x, float y, float multiplier) {
        // Each side is 75 px times the multiplier, truncated; a multiplier of 1.5 gives 112.
        int dimension = Float.valueOf(75f * multiplier).intValue();
        // The square is centred on the touch, then shifted back inside the view. For example, a
        // tap at x=20 with a side of 75 gives left 20-37=-17, clamped to 0, so the square spans 0
        // to 75.
        int left = clampValue((int) x - dimension / 2, 0, getWidth() - dimension);
        int top = clampValue((int) y - dimension / 2, 0, getHeight() - dimension);
        return toRect(new RectF(left, top, left + dimension, top + dimension));
    }

    private Rect toRect(RectF rectF) {
        return new Rect(Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF.right), Math.round(rectF.bottom));
    }

    private static Pair<Integer, Integer> largestPreviewSize(List<Camera.Size> previewSizes) {
        int width = 0;
        int height = 0;

        for (Camera.Size size : previewSizes) {
            // Areas are compared strictly, so among sizes of equal area the first one listed wins.
            // An empty list yields 0 by 0.
            if (size.width * size.height > width * height) {
                width = size.width;
                height = size.height;
            }
        }

        return new Pair<>(width, height);
    }

    private void setNormalizeScale(float width, float height) {
        scaleX = width / 2000f;
        scaleY = height / 2000f;
    }

    private void initOverlay(int width, int height) {
        // Sized to the surface so overlay pixels line up with touch coordinates. It is set as the
        // overlay view's image, so drawing on overlayCanvas appears over the preview.
        Bitmap overlay = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        overlayCanvas = new Canvas(overlay);
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.x_primary));
        paint.setStrokeWidth(5);
        overlayView.setImageBitmap(overlay);
    }

    private void drawFocusRect(Rect rect) {
        // Each corner gets two bars, 24 px long and 24/6 = 4 px thick, forming an L-shaped
        // bracket. The bottom-right bars extend one pixel past the rectangle.
        int dimension = 24;
        // The overlay is cleared first, so only the latest set of brackets is visible.
        overlayCanvas.drawColor(0, PorterDuff.Mode.CLEAR);

        // lt
        overlayCanvas.drawRect(rect.left, rect.top, rect.left + dimension / 6, rect.top + dimension, paint);
        overlayCanvas.drawRect(rect.left, rect.top, rect.left + dimension, rect.top + dimension / 6, paint);

        // rt
        overlayCanvas.drawRect(rect.right - dimension / 6, rect.top, rect.right, rect.top + dimension, paint);
        overlayCanvas.drawRect(rect.right - dimension, rect.top, rect.right, rect.top + dimension / 6, paint);

        // l-b
        overlayCanvas.drawRect(rect.left, rect.bottom - dimension, rect.left + dimension / 6, rect.bottom, paint);
        overlayCanvas.drawRect(rect.left, rect.bottom - dimension / 6, rect.left + dimension, rect.bottom, paint);

        // r-b
        overlayCanvas.drawRect(rect.right - dimension, rect.bottom - dimension / 6, rect.right + 1, rect.bottom + 1, paint);
        overlayCanvas.drawRect(rect.right - dimension / 6, rect.bottom - dimension, rect.right + 1, rect.bottom + 1, paint);

        overlayView.draw(overlayCanvas);
        // invalidate makes the overlay view redisplay its bitmap.
        overlayView.invalidate();
    }

    private void startCameraPreview(SurfaceTexture surfaceTexture) {
        try {
            camera.setPreviewTexture(surfaceTexture);
            // The display is always rotated 90 degrees, and both toCameraArea and
            // getTransformMatrix assume this rotation.
            camera.setDisplayOrientation(90);

            Camera.Parameters parameters = camera.getParameters();
            camera.setParameters(parameters);

            if (!previewCallbackPaused) {
                camera.setPreviewCallback(previewCallback);
            }
            // If starting fails, the exception is caught and logged, and the surface is left
            // without a preview.
            camera.startPreview();
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    private void setupPreview(SurfaceTexture surfaceTexture, int width, int height) {
        if (surfaceTexture != null) {
            releaseOverlay();
            // The transform is applied before the preview starts, and it is applied again on every
            // size change. The touch listener is replaced each time as well.
            setTransform(getTransformMatrix());
            startCameraPreview(surfaceTexture);

            setOnTouchListener(new CameraTouchListener(this));
        }
    }

    /**
     * Camera areas are in sensor orientation, which the fixed 90° display rotation turns: the
     * view's top-to-bottom runs along the sensor's x, and its right-to-left along the sensor's y.
     */
    private Rect toCameraArea(Rect rect) {
        // Worked example for a 1080 by 1920 view (scaleX 0.54, scaleY 0.96) and a tap at its
        // centre, giving rect 503,923,578,998. The results are top 1000-578/0.54 = -70, left
        // 923/0.96-1000 = -39, right 998/0.96-1000 = 40 and bottom 1000-503/0.54 = 69, a box
        // around the sensor centre.
        Rect transformed = new Rect();
        transformed.top = toFocusCoord(1000 - rect.right / scaleX);
        transformed.left = toFocusCoord(rect.top / scaleY - 1000);
        transformed.right = toFocusCoord(rect.bottom / scaleY - 1000);
        transformed.bottom = toFocusCoord(1000 - rect.left / scaleX);
        return transformed;
    }

    /**
     * Rounded to three decimals, each pinch step's factor scales the zoom reached so far, kept
     * within the camera's range; the camera takes its highest zoom level not above it. A factor
     * of exactly 1 (no pinch change) is ignored.
     */
    void setZoom(float zoom) {
        // Rounding turns a factor such as 1.0004 into exactly 1, which is then ignored, so small
        // finger jitter does not change the zoom.
        zoom = BigDecimal.valueOf(zoom).setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();
        Camera.Parameters params = camera.getParameters();

        if (Float.compare(zoom, 1f) != 0 && params.isZoomSupported()) {
            List<Integer> ratios = params.getZoomRatios();
            // Zoom ratios are stored as zoom times 100. The ratio at the highest level caps
            // this.zoom, and 1 is the floor.
            this.zoom = Math.max(1f, Math.min(this.zoom * zoom, ratios.get(params.getMaxZoom()) / 100f));
            int level = 0;
            // Example with ratios 100, 110, 120, 130 and this.zoom 1.25: 110 and 120 are at most
            // 125 but 130 is not, so level 2 is chosen.
            while (level < params.getMaxZoom() && ratios.get(level + 1) <= this.zoom * 100) {
                level++;
            }
            params.setZoom(level);
            camera.setParameters(params);
        }
    }

    private void registerSurfaceListener() {
        setSurfaceTextureListener(this);
    }

    private void requestAutoFocus() {
        // A call made while focusing is dropped, so no new bracket is drawn and no second
        // autoFocus starts.
        if (!focusing) {
            focusComplete = false;
            focusing = true;

            // A tap has already drawn its own bracket, so the centre bracket is drawn only in AUTO
            // mode or before any tap.
            if (focusMode == FocusMode.AUTO || (focusMode == FocusMode.TOUCH && focusRect == null)) {
                drawFocusRect(centerRect());
            }
            // The camera calls onAutoFocus on this object when focusing finishes.
            camera.autoFocus(this);
        }
    }

    private Rect centerRect() {
        // A fixed 150 px square around the view centre, twice the side of a tap's focus square.
        int left = (int) (getWidth() / 2f - 75f);
        int right = (int) (getWidth() / 2f + 75f);
        int top = (int) (getHeight() / 2f - 75f);
        int bottom = (int) (getHeight() / 2f + 75f);
        return new Rect(left, top, right, bottom);
    }

    private void releaseOverlay() {
    }

    private Matrix getTransformMatrix() {
        int height = previewHeight; // yes this looks weird, it's rotated of course
        int width = previewWidth;
        float ratioSurface = (float) getWidth() / getHeight();

        Matrix matrix = new Matrix();

        float ratioPreview = (float) height / width;

        // Both ratios are on-screen width over height, and the scale pivots at (0,0). For a 1920
        // by 1080 preview in a 1080 by 2000 view, ratioPreview 0.5625 is not below ratioSurface
        // 0.54, so x scales by 1080*(2000/1920)/1080 ≈ 1.042 and the extra width runs past the
        // right edge. In a 1080 by 1920 view the scale is exactly 1.
        if (ratioPreview < ratioSurface) {
            matrix.setScale(1f, (float) getWidth() / height * width / getHeight());
        } else {
            matrix.setScale((float) height * ((float) getHeight() / width) / getWidth(), 1f);
        }

        return matrix;
    }

    final void resetTouchState() {
    }

    private void onFocusFinished() {
        // focusing is cleared here as well, because startAutoFocus can report without any
        // autofocus call having run.
        focusing = false;

        if (focusCallback != null) {
            focusCallback.onFocused(camera);
        }
    }

    public void suspendPreviewCallback() {
        this.previewCallbackPaused = true;
    }

    protected void handleTouchFocus(MotionEvent event) {
        focusRect = focusRectAt(event.getX(), event.getY(), 1f);
        Camera.Parameters params = camera.getParameters();

        // Areas are set only if the camera accepts them. Each area gets weight 100 on the API's
        // scale of 1 to 1000.
        if (params.getMaxNumFocusAreas() > 0) {
            List focusAreas = Arrays.asList(new Camera.Area(toCameraArea(focusRect), 100));
            params.setFocusAreas(focusAreas);
        }

        if (params.getMaxNumMeteringAreas() > 0) {
            // Metering uses a square 1.5 times larger, 112 px per side, around the same point.
            Rect rect = focusRectAt(event.getX(), event.getY(), 1.5f);
            List meteringAreas = Arrays.asList(new Camera.Area(toCameraArea(rect), 100));
            params.setMeteringAreas(meteringAreas);
        }

        // Parameters are applied before autofocus starts, so the new areas take part in it.
        camera.setParameters(params);
        drawFocusRect(focusRect);
        requestAutoFocus();
    }

    public void startAutoFocus() {
        // Without auto focus the callback is called at once, so a capture never waits for focus.
        if (focusSupported) {
            if (focusMode == FocusMode.AUTO) {
                requestAutoFocus();
            }

            if (focusMode == FocusMode.TOUCH) {
                // After a tap focus has finished, this reports at once without refocusing.
                // requestAutoFocus resets focusComplete, so the next tap runs a fresh cycle.
                if (focusComplete && focusRect != null) { // is autoFocus done?
                    onFocusFinished();
                } else {
                    requestAutoFocus(); // then request focus
                }
            }
        } else {
            onFocusFinished();
        }
    }

    public void resetFocus() {
        resetTouchState();
    }

    //region boilerplate

    @Override
    public Bitmap getBitmap() {
        Bitmap bitmap = super.getBitmap();
        // The raw frame is redrawn through the same matrix used for display, with filtering, and
        // the raw bitmap is recycled after the copy.
        Bitmap output = Bitmap.createBitmap(bitmap, 0, 0, getWidth(), getHeight(), getTransformMatrix(), true);
        bitmap.recycle();
        return output;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        // success is ignored, so a failed focus also counts as complete.
        focusing = false;
        focusComplete = true;

        if (focusMode == FocusMode.AUTO) {
            onFocusFinished();
        }
        // After a tap, the result is not reported here. It is left for startAutoFocus, which
        // checks focusComplete.
        if (focusMode == FocusMode.TOUCH) {
            if (focusRect == null) {
                onFocusFinished();
            }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The overlay and the scale need the surface size, so they are set up before the preview
        // and the touch listener.
        initOverlay(width, height);
        setNormalizeScale(width, height);
        setupPreview(surface, width, height);

        if (!previewCallbackPaused) {
            camera.setPreviewCallback(previewCallback);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        releaseOverlay();
        // Returning false leaves release of the SurfaceTexture to the caller, as TextureView's
        // listener contract defines.
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // Only the transform, preview and touch listener are redone. The overlay bitmap and
        // scaleX/scaleY keep the size from when the surface first became available.
        setupPreview(surface, width, height);

        if (!previewCallbackPaused) {
            camera.setPreviewCallback(previewCallback);
        }
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }
    //endregion

    /**
     * @description detect tap and scale event
     */
    static class CameraTouchListener implements View.OnTouchListener {

        private ScaleGestureDetector scaleDetector;
        private GestureDetector tapDetector;
        final CameraPreview preview;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            preview.resetTouchState();

            // Multi-touch events go to pinch zoom. Single touches reach the tap detector only when
            // focus is supported and the mode is TOUCH. Returning true keeps the gesture's later
            // events coming to this listener.
            if (event.getPointerCount() > 1) {
                scaleDetector.onTouchEvent(event);
            } else if (preview.focusSupported && preview.focusMode == FocusMode.TOUCH) {
                tapDetector.onTouchEvent(event);
            }
            return true;
        }

        CameraTouchListener(CameraPreview cameraPreview) {
            super();
            preview = cameraPreview;
            // Both detectors use the activity as their context and call back into this listener to
            // reach the preview.
            scaleDetector = new ScaleGestureDetector(preview.activity, new ScaleListener(this));
            tapDetector = new GestureDetector(preview.activity, new TapListener(this));
        }

        /**
         * @description zoom camera
         */
        static class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

            final CameraTouchListener touchListener;

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The scale factor is relative to the previous event, and setZoom multiplies it
                // into the running zoom.
                touchListener.preview.setZoom(detector.getScaleFactor());
                return true;
            }

            ScaleListener(CameraTouchListener touchListener) {
                super();
                this.touchListener = touchListener;
            }
        }

        /**
         * @description manage auto-focus in touch mode
         */
        static class TapListener extends GestureDetector.SimpleOnGestureListener {

            final CameraTouchListener touchListener;

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Only a confirmed single tap, not the first half of a double tap, triggers touch
                // focus.
                touchListener.preview.handleTouchFocus(e);
                return true;
            }

            TapListener(CameraTouchListener touchListener) {
                super();
                this.touchListener = touchListener;
            }
        }
    }
}
