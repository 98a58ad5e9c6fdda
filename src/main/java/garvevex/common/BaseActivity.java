/*
 * Base class for the app's screens. onCreate applies the KitKat status bar tint and then calls the
 * subclass's initData. Subclasses then call initLayout or setLayoutWithToolbar, which sets the
 * content view, runs initComponents, and looks up the progress view, the title view and the
 * toolbar. The static current points at the resumed activity and is cleared on pause. The progress
 * and error helpers act through progressActivity and do nothing when the layout lacks it. Request
 * code 156 links the overlay-permission request to onActivityResult, which opens the clipboard
 * popup.
 */
package garvevex.common;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.greysonparrelli.permiso.Permiso;
import com.greysonparrelli.permiso.PermisoActivity;
import com.marstranslation.free.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.tencent.bugly.crashreport.BuglyLog;

import java.util.ArrayList;
import java.util.List;

import garvevex.OnClickListenerDebounced;
import garvevex.common.api.error.MtException;
import garvevex.machineui.capture.CaptureResultActivity;
import garvevex.machineui.notification.PopupClipboardWindow;
import garvevex.machineui.notification.QuickTranslateActivity;
import garvevex.machineui.ocr.ui.CameraActivity;

public abstract class BaseActivity extends PermisoActivity {
	public ProgressActivity progressActivity;
	public static BaseActivity current;
	public Toolbar toolbar;
    private ProgressDialog progressDialog;
    private TextView titleView;
	public String className = "wawa";
    public BaseActivity activity;

	/**
	 * Sets the translucent status flag with OR and clears it by ANDing with the flag's complement,
	 * leaving every other window flag as it was; the attributes are then reapplied.
	 */
	private void setTranslucentFlag(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    public void setupSystemBarTint() {
        // Runs only on API 19 exactly; the tint manager colours the area under the now-translucent
        // status bar.
        if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.KITKAT) {
            setTranslucentFlag(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.x_primary_dark);
        }
    }

    public void initLayout(int layoutId, boolean enableToolbar) {
        setContentView(layoutId);
        // These three activity types keep their own window background.
        if (!(this instanceof QuickTranslateActivity) && !(this instanceof CaptureResultActivity) && !(this instanceof CameraActivity)) {
            getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.x_background));
        }
        className = getClass().getName();
        activity = this;
        // initComponents runs before progressActivity and titleView are assigned, so subclass code
        // in it sees both as null and setTitle there won't reach titleView.
        initComponents();
        progressActivity = findViewById(R.id.progress_activity);
		titleView = findViewById(R.id.tv_title);
        if (enableToolbar) {
            // A NullPointerException during toolbar setup is logged, and the screen carries on
            // without a toolbar.
            try {
                toolbar = findViewById(R.id.actionbar);
                setupToolbar();
                // Runs after titleView is assigned, so the app name also appears in the custom
                // title view.
                setTitle(getString(R.string.mars_translation));
            } catch (NullPointerException e) {
                BuglyLog.e("Base activity error during toolbar init", "", e);
            }
        }
    }

    protected abstract void initData(Bundle savedInstanceState);

    public void showError(MtException e, ErrorDisplay.OnCanRefreshListener listener) {
        // Nothing is shown if the layout has no progress view, initLayout hasn't run yet (activity
        // is null), or the activity is finishing.
        if (progressActivity != null && activity != null && !activity.isFinishing()) {
            List<Integer> components = new ArrayList<>();
            components.add(R.id.actionbar);
            components.add(R.id.toolbar);

            ErrorDisplay errorDisplay = ErrorDisplay.fromException(e, listener, activity);
            Util.showErrorDisplay(progressActivity, components, errorDisplay);
        }
    }

    public void setLayoutWithToolbar(int layoutId) {
        initLayout(layoutId, true);
    }

    public void setupToolbar() {
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // The back arrow uses a debounced listener, so repeated taps within one second call
            // finish only once.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(new OnClickListenerDebounced() {
                @Override
                public void onDebouncedClick(View v) {
                    finish();
                }
            });
            // The built-in title is hidden; titles appear through titleView by way of the setTitle
            // override.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }
    protected abstract void initComponents();

    public void showProgress() {
        if (progressActivity != null) {
            Util.resetProgress(progressActivity);
        }
    }

    public void hideProgress() {
        if (progressActivity != null) {
            Util.showContent(progressActivity);
        }
    }

    public ProgressDialog getProgressDialog() {
        if (progressDialog == null) {
            // Created on first request with the activity field that initLayout sets.
            progressDialog = new ProgressDialog(activity);
            progressDialog.setCanceledOnTouchOutside(false);
            // Cancelability is read once, at creation; subclasses change it by overriding
            // isProgressCancelable.
            progressDialog.setCancelable(isProgressCancelable());
        }
        return progressDialog;
    }

    public boolean isProgressCancelable() {
        return false;
    }

    public void requestOverlayPermission() {
        // Opens the system overlay-permission screen for this package; the result comes back to
        // onActivityResult with request code 156.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent , 156);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 156) {
            // The version check comes first because canDrawOverlays exists only from API 23. The
            // popup opens with the shared text only if the permission is now granted.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this)) {
                new PopupClipboardWindow(this, PopupClipboardWindow.sharedText);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupSystemBarTint();
        initData(savedInstanceState);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the activity Permiso holds while this screen is paused.
        Permiso.getInstance().setActivity(null);
        // current is non-null only between onResume and onPause of a BaseActivity.
        current = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        current = this;
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        super.startActivity(intent, options);
    }
}
