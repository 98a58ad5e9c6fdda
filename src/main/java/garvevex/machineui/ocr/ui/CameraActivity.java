/*
 * Hosts the camera screen for picture translation. Once the window is attached it asks for the
 * CAMERA permission. On grant, initCamera builds a CameraFragment from settings in
 * SharedPrefManager.i and places it in fragment_content; on refusal the screen closes. When
 * launched with the "action" extra set to "picture", it opens the image picker right after placing
 * the fragment. onActivityResult resolves the chosen image to a path, copies it over the source
 * image file and hands it to the fragment as if it had been captured. Flash changes reported by
 * the fragment are saved back to the shared preferences.
 */
package garvevex.machineui.ocr.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.greysonparrelli.permiso.Permiso;
import com.marstranslation.free.R;

import garvevex.common.AppProvider;
import garvevex.common.BaseActivity;
import garvevex.common.ErrorHandler;
import garvevex.common.LogUtil;
import garvevex.common.api.error.MtException;
import garvevex.common.callbackutils.TCallback;
import garvevex.human.util.MyPermiso;
import garvevex.human.util.PickFile;
import garvevex.machine.camera.interfaces.CameraParamsChangedListener;
import garvevex.machine.camera.interfaces.KeyEventsListener;
import garvevex.machine.camera.interfaces.PhotoTakenCallback;
import garvevex.machine.camera.manager.SharedPrefManager;
import garvevex.machine.camera.model.FlashMode;
import garvevex.machine.utils.ExternalPersistenceUtils;

public class CameraActivity extends BaseActivity implements CameraParamsChangedListener, PhotoTakenCallback {

    CameraFragment cameraFragment;
    private KeyEventsListener keyEventsListener;
    private boolean backPressBlocked;

    /**
     * The calling activity gets the nothing animation resource for both its enter and exit
     * transitions.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, CameraActivity.class));
        activity.overridePendingTransition(R.anim.nothing, R.anim.nothing);
    }

    final void initCamera() {
        // This runs only after the permission is granted. The fragment also serves as the key
        // events listener and reports parameter changes back to this activity.
        cameraFragment = CameraFragment.newInstance(this, createCameraArgs());
        cameraFragment.setParamsListener(this);
        keyEventsListener = cameraFragment;

        // commitAllowingStateLoss lets the transaction go through even when this runs from the
        // permission callback after the activity state was saved. Such a transaction can be lost
        // if that state is later restored.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_content, cameraFragment)
                .commitAllowingStateLoss();

        // The picker opens only after the fragment is placed, because onActivityResult passes the
        // chosen image to cameraFragment.
        if ("picture".equals(getIntent().getStringExtra("action"))) {
            openImagePicker();
        }
    }

    private Bundle createCameraArgs() {
        Bundle args = new Bundle();
        // Ratio, HDR, quality and focus mode come from saved settings. Flash always starts OFF and
        // the rear camera is always used, whatever was stored.
        args.putInt("ratio", SharedPrefManager.i.getCameraRatio());
        args.putInt("flash_mode", FlashMode.OFF.getId());
        args.putInt("hdr_mode", SharedPrefManager.i.isHDR());
        args.putInt("quality", SharedPrefManager.i.getCameraQuality());
        args.putInt("focus_mode", SharedPrefManager.i.getCameraFocusMode());
        args.putBoolean("front_camera", false);
        return args;
    }

    @Override
    public void onFlashModeChanged(int mode) {
        // Stores the flash mode the fragment reports; createCameraArgs does not read it back.
        SharedPrefManager.i.setCameraFlashMode(mode);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        initLayout(R.layout.activity_camera, false);
        // SharedPrefManager.i is initialised here with this activity, and createCameraArgs reads
        // from it.
        SharedPrefManager.i.init(this);
        // Keeps the stored camera choice in line with the front_camera false argument.
        SharedPrefManager.i.setUseFrontCamera(false);
    }

    @Override
    protected void initComponents() {

    }

    @Override
    public void finish() {
        super.finish();
        // The slide-out animation is set after super.finish so that it replaces the default exit
        // transition.
        overridePendingTransition(R.anim.nothing, R.anim.slide_out_bottom_from_0);
    }

    public void openImagePicker() {
        // Limits the picker to image MIME types. onActivityResult treats request code 3000 as its
        // result.
        PickFile.launchFilePicker(this, "image/*");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 3000:
                    if (resultCode == RESULT_OK) {
                        Uri selectedFileUri = data.getData();
                        LogUtil.logError(className, "File Uri: " + selectedFileUri.toString());
                        // The Uri is turned into a file path asynchronously, and the result comes
                        // back through TCallback.
                        PickFile.getPathWithPermission(CameraActivity.this, selectedFileUri, new TCallback<String>() {
                            @Override
                            public void onSuccess(final String filepath) {
                                // new Handler() binds to the calling thread's looper. The copy and
                                // hand-off therefore run later as a posted message, and the path
                                // log below happens first.
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The picked file overwrites the fixed source image file,
                                        // so the fragment receives the same path a camera capture
                                        // uses.
                                        ExternalPersistenceUtils.copyFile(filepath, ExternalPersistenceUtils.getSourceImageFile().getPath());
                                        cameraFragment.onImageCaptured(ExternalPersistenceUtils.getSourceImageFile().getPath(), null, true);
                                    }
                                });
                                LogUtil.logError(className, "File Path: " + filepath);
                            }

                            @Override
                            public void onError(MtException e) {
                                // If path resolution fails, the error is shown to the user and
                                // nothing is passed to the fragment.
                                ErrorHandler.showThrowable(e);
                            }
                        });
                    }
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The request runs on the UI thread. If a rationale is needed, it is shown as a
                // dialog titled with the camera string.
                MyPermiso.requestPermissions(activity, new Permiso.IOnPermissionResult() {
                    @Override
                    public void onPermissionResult(Permiso.ResultSet resultSet) {
                        // If any permission is refused the screen closes, so the fragment is only
                        // created when camera access is granted.
                        if (resultSet.areAllPermissionsGranted()) {
                            initCamera();
                        } else {
                            finish();
                        }
                    }
                    @Override
                    public void onRationaleRequested(Permiso.IOnRationaleProvided callback, String... permissions) {
                        Permiso.getInstance().showRationaleInDialog(AppProvider.getString2(R.string.camera), AppProvider.getString2(R.string.need_camera_for_picture_translation), null, callback);
                    }
                }, Manifest.permission.CAMERA);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // While backPressBlocked is true, back presses are ignored entirely.
        if (!backPressBlocked) {
            super.onBackPressed();
            setResult(RESULT_CANCELED);
        }
    }
}
