/*
 * Runs a camera screen that turns the live preview into a still, lets the user paint a region on
 * it, runs OCR there and translates the text. takePicture starts autofocus; onFocused passes the
 * newest preview frame to pictureCallback, which copies the preview bitmap into onImageCaptured,
 * the entry to the captured state. Marking an area enables the OCR button, and OCR results return
 * through CameraOcrListener to showResult and translate. The state field selects which handlers
 * the three control buttons hold; the camera opens in a task posted from onCreateView and is
 * released in onPause and onDestroy.
 */
package garvevex.machineui.ocr.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.marstranslation.free.R;

import java.io.IOException;
import java.util.List;

import garvevex.OnClickListenerDebounced;
import garvevex.common.AppProvider;
import garvevex.common.BaseFragment;
import garvevex.common.LogUtil;
import garvevex.common.storage.PrefPair;
import garvevex.lang.SelectorLangBing;
import garvevex.machine.PrefMachine;
import garvevex.machine.api.bing.NetworkRequestListener;
import garvevex.machine.api.bing.TranslateApi;
import garvevex.machine.api.bing.language.BingLanguageWrapper;
import garvevex.machine.api.bing.language.LanguageWrapper;
import garvevex.machine.camera.interfaces.CameraParamsChangedListener;
import garvevex.machine.camera.interfaces.FocusCallback;
import garvevex.machine.camera.interfaces.KeyEventsListener;
import garvevex.machine.camera.interfaces.PhotoTakenCallback;
import garvevex.machine.camera.model.FlashMode;
import garvevex.machine.camera.model.FocusMode;
import garvevex.machine.camera.model.HDRMode;
import garvevex.machine.camera.model.Quality;
import garvevex.machine.camera.model.Ratio;
import garvevex.machineui.ocr.OcrTask;
import garvevex.machineui.util.Utils;

public class CameraFragment extends BaseFragment implements PrefPair.PrefListener<String>,
        CameraParamsChangedListener, FocusCallback, KeyEventsListener {

    // State fields
    int state = 1;
    private boolean frontCamera;
    private boolean flashSupported = false;
    /**
     * True while no camera is held; openCamera sets it false and onPause and onDestroy set it
     * back, and restartPreviewWithFlag reopens the camera whenever it is true.
     */
    boolean cameraReleased = true;
    Camera camera;
    LanguageWrapper languageWrapper;
    private OcrTask ocrTask;
    Runnable orientationRunnable;
    /**
     * Newest preview frame, null until the first frame arrives; onFocused hands it to
     * pictureCallback, which treats null or empty as a capture error.
     */
    byte[] lastFrame = null;
    LinearLayout controlsLayout;
    Bundle arguments;

    // Info fields
    int displayRotation;
    int captureRotation;

    // Views
    SelectorLangBing languageSelector;
    ImageView backView;
    FrameLayout previewContainer;
    FingerCropImageView cropView;
    CameraControls cameraControls;
    LinearLayout orientationLayout;
    CameraPreview cameraPreview;
    RelativeLayout languageLayout;

    // Params
    private Camera.Parameters cameraParameters;
    private HDRMode hdrMode;
    private Ratio ratio;
    private Quality quality;
    private FocusMode focusMode;
    private int cameraId;
    FlashMode flashMode;
    boolean starting;

    // Objects
    private TranslateApi translateApi;
    private CameraParamsChangedListener paramsListener;
    PhotoTakenCallback photoCallback;
    private OrientationEventListener orientationListener;
    private final Handler messageHandler = new Handler();
    Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // Each frame is copied so lastFrame holds its own array when onFocused reads it later.
            lastFrame = data.clone();
        }
    };

    /**
     * Fires when the user finishes painting a region on cropView. It unregisters itself, so later
     * strokes don't fire it again until onImageCaptured or the right button registers it anew, and
     * it turns the middle button into an enabled done button whose handler starts OCR.
     */
    FingerCropImageView.AreaMarkedListener areaMarkedListener = new FingerCropImageView.AreaMarkedListener() {
        @Override
        public void onAreaMarked() {
            if (!isAdded()) {
                return;
            }
            hideMessage();
            cropView.setAreaMarkedListener(null);
            cameraControls.btnMiddle.setImageDrawable(getResourcesSafe().getDrawable(R.drawable.ic_done_white_48dp));
            cameraControls.btnMiddle.setEnabled(true);
            cameraControls.showRightPanel();
            showMessage(getResourcesSafe().getString(R.string.press_button_to_process), false, 15000);
        }
    };

    /**
     * Not registered with the camera: onFocused calls it directly with lastFrame, so data is a
     * preview frame whose presence alone is checked, while the image itself comes from
     * cameraPreview.getBitmap().
     */
    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            if (!isAdded()) {
                return;
            }
            if (data == null || data.length == 0) {
                showMessage(AppProvider.getString2(R.string.camera_fragment_capture_error), false, 0);
                // The shutter is re-enabled so the user can try again.
                cameraControls.btnMiddle.setEnabled(true);
                return;
            }
            if (photoCallback != null) {
                Bitmap b = cameraPreview.getBitmap();
                // The crop rectangle spans the whole preview, so b2 is a full-size ARGB copy of b;
                // a 1080x1440 preview gives a 1080x1440 bitmap drawn at offset 0,0.
                Rect cropRect = new Rect(0, 0, cameraPreview.getWidth(), cameraPreview.getHeight());
                Bitmap b2 = Bitmap.createBitmap(cropRect.right - cropRect.left, cropRect.bottom - cropRect.top, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(b2);
                canvas.drawBitmap(b, -cropRect.left, -cropRect.top, null);
                // The angle at capture time is frozen here, since the orientation listener keeps
                // changing displayRotation.
                captureRotation = displayRotation;
                onImageCaptured(null, b2, false);
                // b is no longer needed once it has been drawn into b2.
                b.recycle();
            }
            // Preview stops and focus resets even when no photoCallback is set.
            camera.stopPreview();
            cameraPreview.resetFocus();
        }
    };

    /**
     * The callback goes into a field and the bundle becomes the fragment arguments, read in
     * onCreate for front_camera and by restoreSettings for the ratio, quality and mode ids.
     */
    public static CameraFragment newInstance(PhotoTakenCallback callback, Bundle params) {
        CameraFragment f = new CameraFragment();
        f.photoCallback = callback;
        f.setArguments(params);
        return f;
    }

    private void updateFlashIcon(FlashMode flashMode) {
        switch (flashMode) {
            case AUTO:
                cameraControls.btnRight.setImageResource(R.drawable.flash_auto);
                break;
            case ON:
                cameraControls.btnRight.setImageResource(R.drawable.flash);
                break;
            case OFF:
                cameraControls.btnRight.setImageResource(R.drawable.flash_off);
                break;
        }
    }

    /**
     * Leaves params unchanged when the camera reported at most one flash mode; otherwise maps the
     * enum to the matching Camera.Parameters constant.
     */
    private void applyFlashMode(Camera.Parameters params, FlashMode flashMode) {
        if (!flashSupported) {
            return;
        }
        switch (flashMode) {
            case AUTO:
                params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                break;
            case ON:
                params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                break;
            case OFF:
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                break;
        }
    }

    /**
     * Releases any camera still held, opens the front or back one and reads its parameters into
     * cameraParameters, which applyParameters and cycleFlashMode later change and push back. If
     * opening fails, camera stays null and the caller shows the error dialog.
     */
    private void openCamera(Bundle params) {
        if (camera != null) {
            camera.release();
            camera = null;
        }
        camera = tryOpenCamera(frontCamera);
        if (camera == null) {
            return;
        }
        cameraReleased = false;
        updateDisplayMetrics();

        cameraParameters = camera.getParameters();
        // Captured-picture rotation starts at 0; the orientation listener sets it again later.
        cameraParameters.setRotation(0);
        List<String> scenes = cameraParameters.getSupportedSceneModes();
        if (scenes != null) {
            boolean hdr = false;
            for (String s : scenes) {
                if (s.equals(Camera.Parameters.SCENE_MODE_HDR)) {
                    hdr = true;
                    break;
                }
            }
        }

        List<String> flash = cameraParameters.getSupportedFlashModes();
        // Flash counts as supported only with more than one mode, so a list holding a single mode
        // hides the flash button.
        if (flash != null && flash.size() > 1) {
            flashSupported = true;
        } else {
            flashSupported = false;
        }

        // With null params, as restartPreviewWithFlag passes, the settings restored earlier stay
        // in place.
        if (params != null) {
            restoreSettings(params);
        }
        applyParameters();
    }


    // UI

    void showMessage(final String text, boolean showSpinner, final long timeout) {
        if (!isAdded()) {
            return;
        }
        hideMessage();
        // Any visible translation popup is hidden too, so a new message replaces a shown result.
        hideTranslation();
        cameraControls.messagePopup.setVisibility(View.VISIBLE);
        cameraControls.messagePopup.showMessage(text, showSpinner, timeout);
        // An earlier message's timed hide is dropped, so it cannot hide this one.
        messageHandler.removeCallbacksAndMessages(null);
        // A timeout of 0 leaves the message up until something hides it; 15000 hides it after 15
        // seconds.
        if (timeout > 0) {
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideMessage();
                }
            }, timeout);
        }
    }

    /**
     * Returns to live preview: drops pending OCR and translation results, reopens the camera and
     * rebuilds the preview when it was released, then restarts frames into previewCallback. Panels
     * and button handlers are rebound only on a real change of state.
     */
    private void restartPreviewWithFlag(boolean showCamPreview) {
        if (!isAdded()) {
            return;
        }

        cancelTranslation();
        cancelOcr();

        // With the last result cleared, a language change in onChanged no longer re-translates it.
        languageWrapper = null;
        if (cameraReleased || camera == null) {
            openCamera(null);
            if (camera == null) {
                showCameraError();
                return;
            }
            createPreview();
        }
        hideMessage();
        hideTranslation();

        languageLayout.setVisibility(View.GONE);
        orientationLayout.setVisibility(View.VISIBLE);
        camera.startPreview();
        camera.setPreviewCallback(previewCallback);

        // Already previewing, so the buttons still carry their preview handlers and nothing more
        // is needed.
        if (state == STATE_PREVIEW) {
            return;
        }
        state = STATE_PREVIEW;
        orientationLayout.setVisibility(View.VISIBLE);

        languageSelector.setVisibility(View.VISIBLE);

        cameraPreview.setVisibility(View.VISIBLE);
        cropView.setVisibility(View.GONE);
        if (showCamPreview) {
            cameraPreview.setVisibility(View.VISIBLE);
        }

        cameraControls.showCameraState();
        cameraControls.btnMiddle.setOnClickListener(new OnClickListenerDebounced() {
            @Override
            public void onDebouncedClick(View v) {
                takePicture();
            }
        });
        // In preview the left button opens the activity's image picker.
        cameraControls.btnLeft.setOnClickListener(new OnClickListenerDebounced() {
            @Override
            public void onDebouncedClick(View v) {
                if (!isAdded()) {
                    return;
                }
                ((CameraActivity) activity).openImagePicker();
            }
        });

        // Without flash support the right panel is hidden, so it needs no handler.
        if (flashSupported) {
            cameraControls.btnRight.setOnClickListener(new OnClickListenerDebounced() {
                @Override
                public void onDebouncedClick(View v) {
                    if (!isAdded()) {
                        return;
                    }
                    cycleFlashMode();
                    onFlashModeChanged(flashMode.getId());
                }
            });
            updateFlashIcon(flashMode);
        } else {
            cameraControls.hideRightPanel();
        }
    }

    // Rounds to the nearest multiple of 90 degrees
    private int roundRotation(int value) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // Adding 45 before integer division picks the nearest multiple: 44 gives 89/90*90 = 0, and
        // 130 gives 175/90*90 = 90.
        return ((value + 45) / 90) * 90;
    }

    /**
     * Any exception from finding or opening the camera is logged and null is returned, which
     * callers treat as a camera error.
     */
    private Camera tryOpenCamera(boolean frontCamera) {
        Camera camera = null;
        try {
            int id = findCameraId(frontCamera);
            camera = Camera.open(id);
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        return camera;
    }

    /**
     * Each setting is read as an id and turned into its enum by the lookup helpers; an absent key
     * gives id 0.
     */
    private void restoreSettings(Bundle params) {
        Bundle p = params != null ? params : new Bundle();
        int ratio = 0;
        if (p.containsKey("ratio")) {
            ratio = p.getInt("ratio", 1);
        }
        this.ratio = Ratio.getRatioById(ratio);

        int quality = 0;
        if (p.containsKey("quality")) {
            quality = p.getInt("quality", 0);
        }
        this.quality = Quality.getQualityById(quality);

        int focus = 0;
        if (p.containsKey("focus_mode")) {
            focus = p.getInt("focus_mode");
        }
        this.focusMode = FocusMode.getFocusModeById(focus);

        int flash = 0;
        if (p.containsKey("flash_mode")) {
            flash = p.getInt("flash_mode");
        }
        this.flashMode = FlashMode.getFlashModeById(flash);

        int hdr = 0;
        if (p.containsKey("hdr_mode")) {
            hdr = p.getInt("hdr_mode");
        }
        this.hdrMode = HDRMode.getHDRModeById(hdr);
    }

    /**
     * Translation is posted to the UI thread through runOnUiThread, since it touches views.
     */
    void showResult(final String resultRaw) {
        if (!isAdded()) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                translate(resultRaw);
            }
        });
    }

    /**
     * Returns the first camera facing the requested way, falling back to id 0 when none matches;
     * with no cameras it stores and returns -1. The result is also kept in cameraId for
     * roundRotation.
     */
    private int findCameraId(boolean frontCamera) {
        int cameraCount = Camera.getNumberOfCameras();
        if (cameraCount <= 0) {
            cameraId = -1;
            return cameraId;
        }
        int locate = 0;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK && !frontCamera) {
                locate = i;
                break;
            }
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && frontCamera) {
                locate = i;
                break;
            }
        }
        cameraId = locate;
        return cameraId;
    }

    /**
     * Suppresses any earlier request, shows a spinner message with no timeout and sends the
     * trimmed source from the selector's source language to its target language. On success the
     * result popup shows and the result is kept in languageWrapper for re-translation when a
     * language changes; a null result or an error shows a message that stays until replaced.
     */
    private void translate(final String source) {
        if (!isAdded()) {
            return;
        }
        cancelTranslation();
        showMessage(getActivity().getString(R.string.translating), true, 0);
        BingLanguageWrapper[] langs = new BingLanguageWrapper[2];
        langs[0] = new BingLanguageWrapper(languageSelector.getSrcLanguage());
        langs[1] = new BingLanguageWrapper(languageSelector.getTargetLanguage());

        langs[0].setContent(source.trim());
        langs[1].setContent("");

        translateApi = new TranslateApi();
        translateApi.translate(langs[0], langs[1], new NetworkRequestListener<LanguageWrapper>() {
            @Override
            public void onError(Exception e) {
                hideTranslation();
                hideMessage();
                showMessage(e.getMessage(), false, 0);
            }

            @Override
            public void onSuccess(LanguageWrapper result) {
                if (result != null) {
                    // The result's source content is replaced with the untrimmed original text.
                    result.getSourceLang().setContent(source);
                    hideTranslation();
                    hideMessage();
                    cameraControls.resultPopup.setVisibility(View.VISIBLE);
                    cameraControls.resultPopup.showResult(result);
                    languageWrapper = result;
                } else {
                    showMessage(getString(R.string.error), false, 0);
                }
            }
        });
    }

    // Actions for buttons and keys

    final void restartPreview() {
        // restartPreview and restartPreviewWithCrop differ only in the showCamPreview flag they
        // pass.
        restartPreviewWithFlag(false);
    }

    final void restartPreviewWithCrop() {
        restartPreviewWithFlag(true);
    }

    /**
     * The dialog cannot be cancelled; its only button finishes the activity.
     */
    final void showCameraError() {
        new AlertDialog.Builder(getActivity()).setMessage(AppProvider.getString2(R.string.camera_create_failed))
                .setTitle(AppProvider.getString2(R.string.camera_create_failed_title))
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        getActivity().finish();
                    }
                }).setCancelable(false).show();
    }

    final void hideMessage() {
        if (isAdded()) {
            cameraControls.messagePopup.setVisibility(View.GONE);
        }
    }

    final void hideTranslation() {
        if (isAdded()) {
            cameraControls.resultPopup.setVisibility(View.GONE);
        }
    }

    /**
     * Each run gets a fresh CameraOcrListener and replaces ocrTask, so cancelOcr reaches only the
     * latest task's listener.
     */
    final void startOcr() {
        if (isAdded()) {
            ocrTask = new OcrTask(getActivity(), new CameraOcrListener(this), cropView);
            ocrTask.recognize();
        }
    }

    /**
     * A new TranslateApi is made per request, so only the most recent request is suppressed.
     */
    private void cancelTranslation() {
        if (translateApi != null) {
            translateApi.setSuppressed(true);
        }
    }

    /**
     * Cycles AUTO, ON, OFF and back to AUTO, then updates the icon and pushes the cached
     * parameters, so camera must be open.
     */
    final void cycleFlashMode() {
        switch (flashMode) {
            case AUTO:
                flashMode = FlashMode.ON;
                break;
            case ON:
                flashMode = FlashMode.OFF;
                break;
            case OFF:
                flashMode = FlashMode.AUTO;
                break;
        }
        applyFlashMode(cameraParameters, flashMode);
        updateFlashIcon(flashMode);
        camera.setParameters(cameraParameters);
    }

    /**
     * Replaces the contents of previewContainer with a new CameraPreview and an ImageView added on
     * top of it; this fragment is passed twice as it implements the listener interfaces the
     * preview takes. Any failure shows the camera error dialog.
     */
    final void createPreview() {
        try {
            ImageView frame = new ImageView(activity);
            previewContainer.removeAllViews();
            cameraPreview = new CameraPreview(activity, camera, frame, this, this, previewCallback);
            previewContainer.addView(cameraPreview);
            previewContainer.addView(frame);
        } catch (Exception e) {
            LogUtil.logException(e);
            showCameraError();
        }
    }

    /**
     * Only the preview state is resumed; a captured image is left as it is.
     */
    final void resumeIfPreviewing() {
        switch (state) {
            case STATE_PREVIEW:
                restartPreview();
                return;
        }
    }

    // Utils

    private void updateDisplayMetrics() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);
    }

    private void applyParameters() {
        applyFlashMode(cameraParameters, flashMode);
        camera.setParameters(cameraParameters);
    }

    /**
     * Built on the first resume and enabled in every onResume; onPause disables and drops it.
     */
    private void createOrientationListener() {
        orientationListener = new OrientationEventListener(activity) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Readings come as ORIENTATION_UNKNOWN when the angle can't be found; these are
                // ignored.
                if (camera == null || (orientation == OrientationEventListener.ORIENTATION_UNKNOWN)) {
                    return;
                }
                int val = roundRotation(orientation);
                if (val != displayRotation) {
                    displayRotation = val;
                    if (state == STATE_PREVIEW) {
                        if (orientationLayout != null && orientationLayout.getHandler() != null) {
                            // Each new angle cancels the pending rotation, so with several changes
                            // within 200 ms only the last is applied.
                            orientationLayout.getHandler().removeCallbacks(orientationRunnable);
                        }
                        orientationRunnable = new Runnable() {
                            @Override
                            public void run() {
                                if (orientationLayout != null) {
                                    // The layout turns by the negative angle, opposite to the
                                    // device.
                                    orientationLayout.setRotation(-displayRotation);
                                }
                            }
                        };
                        if (orientationLayout != null) {
                            orientationLayout.postDelayed(orientationRunnable, 200);
                        }
                    }
                    if (camera != null) {
                        Camera.Parameters params = camera.getParameters();
                        params.setRotation(90);
                        // setParameters failures are logged, not thrown, so a rejected parameter
                        // set doesn't escape the sensor callback.
                        try {
                            camera.setParameters(params);
                        } catch (Exception e) {
                            LogUtil.logException(e);
                        }
                    }
                }
            }
        };
    }

    /**
     * Falls back to the application context's resources once detached, so late callbacks can still
     * load strings and drawables.
     */
    public Resources getResourcesSafe() {
        if (isAdded()) {
            return getResources();
        } else {
            return AppProvider.getContext().getResources();
        }
    }

    // Interface Implementations

    @Override
    public void onFlashModeChanged(int key) {
        // Flash changes are relayed to the listener set through setParamsListener; with none set
        // they are dropped.
        if (paramsListener != null) {
            paramsListener.onFlashModeChanged(key);
        }
    }

    @Override
    public void onFocused(Camera camera) {
        // The newest preview frame stands in for the picture data.
        pictureCallback.onPictureTaken(lastFrame, camera);
    }

    public void bindViews(View v) {
        previewContainer = (FrameLayout) v.findViewById(R.id.camera_preview);
        languageSelector = (SelectorLangBing) v.findViewById(R.id.language_selector);
        cropView = (FingerCropImageView) v.findViewById(R.id.crop_view);
        cameraControls = (CameraControls) v.findViewById(R.id.camera_controls);
        controlsLayout = (LinearLayout) v.findViewById(R.id.controls_layout);
        backView = (ImageView) v.findViewById(R.id.iv_back);
        orientationLayout = (LinearLayout) v.findViewById(R.id.lin_orientation);
        languageLayout = (RelativeLayout) v.findViewById(R.id.ll_language);
    }

    /**
     * Runs when the source or target language preference changes and re-translates the last source
     * text, if any, with the new pair.
     */
    @Override
    public void onChanged(String value) {
        if (languageWrapper != null) {
            showResult(languageWrapper.getSourceLang().getContent());
        }
    }

    /**
     * Switches to the captured state for a bitmap, or for an image path when b is null: sizes
     * cropView, stops the camera preview, cancels running OCR and translation, and rebinds the
     * three buttons to back-to-preview, clear-marking and run-OCR.
     */
    public void onImageCaptured(String path, Bitmap b, boolean fromGallery) {
        if (!isAdded()) {
            return;
        }
        // A 1920 px screen with a 150 px selector and a 250 px controls row leaves 1520 px for the
        // image.
        cropView.setFitHeight(Utils.getScreenHeight(getContext())
                - languageSelector.getHeight() - controlsLayout.getHeight());

        // The result of cropView.init() decides whether the right panel starts visible.
        if (cropView.init()) {
            cameraControls.showRightPanel();
        } else {
            cameraControls.hideRightPanel();
        }

        orientationLayout.setVisibility(View.GONE);
        state = STATE_CAPTURED;
        if (camera != null) {
            camera.stopPreview();
        }
        cancelOcr();
        cancelTranslation();

        languageWrapper = null;
        hideMessage();
        hideTranslation();
        showMessage(getString(R.string.use_finger_to_paint), false, 15000);

        languageLayout.setVisibility(View.VISIBLE);
        languageSelector.setVisibility(View.VISIBLE);
        cropView.setVisibility(View.VISIBLE);
        cameraPreview.setVisibility(View.GONE);

        cameraControls.btnMiddle.setVisibility(View.VISIBLE);
        cameraControls.showResultState();

        try {
            // Gallery images get no rotation; camera captures use the angle frozen in
            // captureRotation.
            if (fromGallery) {
                cropView.setFinalRotation(0);
                orientationLayout.setVisibility(View.GONE);
            } else {
                cropView.setFinalRotation(captureRotation);
            }
            if (b == null) {
                cropView.setImage(path, fromGallery);
            } else {
                cropView.setImageBitmap(b, fromGallery);
            }
            // Arms area marking; the middle button becomes the done button once an area is marked.
            cropView.setAreaMarkedListener(areaMarkedListener);

        } catch (IOException e) {
            LogUtil.logException(e);
            showMessage(AppProvider.getString2(R.string.camera_fragment_load_image_error), false, 0);
        }
        // Left button discards the capture, returns to live preview and clears the painted mask.
        cameraControls.btnLeft.setOnClickListener(new OnClickListenerDebounced() {
            @Override
            public void onDebouncedClick(View v) {
                if (isAdded()) {
                    restartPreview();
                    cropView.rebuildMaskBitmap();
                }
            }
        });
        // Right button cancels OCR, clears the painted mask and re-arms areaMarkedListener for a
        // new area.
        cameraControls.btnRight.setOnClickListener(new OnClickListenerDebounced() {
            @Override
            public void onDebouncedClick(View v) {
                if (!isAdded()) {
                    return;
                }
                cancelOcr();

                hideTranslation();
                hideMessage();
                cropView.rebuildMaskBitmap();
                cropView.setAreaMarkedListener(areaMarkedListener);
                cameraControls.hideRightPanel();
            }
        });
        // Middle button runs OCR on the marked area.
        cameraControls.btnMiddle.setOnClickListener(new OnClickListenerDebounced() {
            @Override
            public void onDebouncedClick(View v) {
                if (isAdded()) {
                    startOcr();
                }
            }
        });
    }

    public void setParamsListener(CameraParamsChangedListener listener) {
        this.paramsListener = listener;
    }

    /**
     * Disables the latest task's listener so its late callbacks are dropped; the task itself is
     * not touched here.
     */
    public void cancelOcr() {
        if (isAdded() && ocrTask != null) {
            ((CameraOcrListener) ocrTask.listener).disable();
        }
    }

    // Camera event handling

    public void takePicture() {
        // The shutter is disabled for 500 ms against repeated taps before autofocus starts.
        cameraControls.btnMiddle.setEnabled(false);
        cameraControls.btnMiddle.postDelayed(new Runnable() {
            @Override
            public void run() {
                cameraControls.btnMiddle.setEnabled(true);
            }
        }, 500);
        cameraPreview.startAutoFocus();
    }

    /**
     * state also takes 1 as its initial value and 0 in onResume, which match neither constant, so
     * the next restartPreviewWithFlag does its full setup.
     */
    static final int STATE_PREVIEW = 4;
    static final int STATE_CAPTURED = 3;

    // Android fragment flow

    @Override
    public void onAttach(Activity activity) {
        // These listeners are removed in onDetach.
        super.onAttach(activity);
        PrefMachine.srcLang.addListener(this);
        PrefMachine.targetLang.addListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a front_camera argument the back camera is used.
        frontCamera = getArguments().getBoolean("front_camera", false);
        arguments = getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_camera1, container, false);
        bindViews(v);
        // Initial shutter handler; restartPreviewWithFlag binds it again on entering preview.
        cameraControls.btnMiddle.setOnClickListener(new OnClickListenerDebounced() {
            @Override
            public void onDebouncedClick(View v) {
                takePicture();
            }
        });
        backView.setOnClickListener(new OnClickListenerDebounced() {
            @Override
            public void onDebouncedClick(View v) {
                if (isAdded()) {
                    getActivity().finish();
                }
            }
        });
        // starting stays true until the posted setup below succeeds, which keeps onResume's
        // delayed task from opening a second camera in the meantime.
        starting = true;
        // Camera setup is posted rather than run inline, so it runs after onCreateView has
        // returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                openCamera(arguments);
                if (camera == null) {
                    showCameraError();
                } else {
                    createPreview();
                    restartPreviewWithCrop();
                    starting = false;
                }
            }
        }, 0);

        languageSelector.start();

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the camera only if onPause has not already done so.
        if (camera != null) {
            cameraPreview.suspendPreviewCallback();
            camera.release();
            camera = null;
            cameraReleased = true;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        PrefMachine.srcLang.removeListener(this);
        PrefMachine.targetLang.removeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera is fully released while paused; cameraReleased tells the restart paths to
        // reopen it.
        if (orientationListener != null) {
            orientationListener.disable();
            orientationListener = null;
        }
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            cameraPreview.suspendPreviewCallback();
            camera.release();
            camera = null;
            cameraReleased = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The 10 ms delay lets a pending setup from onCreateView, posted with no delay, run first;
        // starting then shows whether it succeeded.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (starting) {
                    return;
                }
                if (camera != null) {
                    if (!cameraReleased) {
                        try {
                            camera.reconnect();
                        } catch (IOException e) {
                            LogUtil.logException(e);
                        }
                    } else {
                        resumeIfPreviewing();
                    }
                } else if (state == STATE_PREVIEW) {
                    // Resetting state keeps the restartPreview call below from returning early, so
                    // it rebinds the preview buttons.
                    state = 0;
                    openCamera(arguments);
                    if (camera == null) {
                        showCameraError();
                    } else {
                        restartPreview();
                        createPreview();
                    }
                } else if (cropView != null) {
                    cropView.marked = true;
                }
            }
        }, 10);
        if (orientationListener == null) {
            createOrientationListener();
        }
        orientationListener.enable();
    }

}
