/*
 * Shows a floating overlay button for screen-capture translation that can be dragged, tapped, or
 * held to close. A tap with no CaptureResultActivity running hides the button and asks
 * ScreenCaptureHelper for a capture; the saved image path opens that activity and shows the button
 * again. While the activity runs it drives the button through captureListener, which sets label,
 * icon and state, and onIconClicked uses that state to scan or to finish the activity. Only one
 * icon is kept in the static instance; show removes the previous one first.
 */
package garvevex.machineui.capture;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.marstranslation.free.R;

import garvevex.common.AppProvider;
import garvevex.common.ErrorHandler;
import garvevex.common.LogUtil;
import garvevex.machine.capture.ScreenCaptureHelper;
import garvevex.machineui.util.Utils;

public class CaptureIcon {

    public RelativeLayout view;
    TextView actionText;
    ImageView iconView;
    FrameLayout container;
    /**
     * Drag, press and long-press flags for the current gesture; ACTION_UP clears all three.
     */
    boolean moved = false;
    boolean pressed = false;
    boolean longPressed = false;

    /**
     * A finger must travel more than 16 dp on either axis before the gesture counts as a drag and
     * stops being a tap or long press.
     */
    int touchSlop = Utils.dpToPx(16.0F);
    /**
     * Milliseconds a still press must last before the icon is removed.
     */
    long longPressDelay = 1500;
    /**
     * Set by captureListener and read by onIconClicked to choose between scan and finish.
     */
    int state = MODE_CAPTURE;

    private static CaptureIcon instance;
    private final ScreenCaptureHelper helper;
    private final Activity activity;
    /**
     * Static and reassigned by each constructor; removeIcon and the drag handler use it to remove
     * and move the overlay window.
     */
    static WindowManager windowManager;
    public Context context;

    public static final int MODE_CANCEL = 1;
    public static final int MODE_CHOOSE = 2;
    public static final int MODE_CAPTURE = 3;
    public static final int MODE_CLOSE = 4;


    private CaptureIcon(ScreenCaptureHelper helper, Activity activity) {
        this.helper = helper;
        this.activity = activity;
        context = AppProvider.getContext();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // Inflated with no parent because the view becomes its own overlay window in show.
        view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.capture_icon, null);
        bindViews(view);

        // Wires this icon to the helper's saved-image callback and to the result activity's state
        // callbacks.
        helper.setImageListener(imageListener);
        CaptureResultActivity.setCaptureListener(captureListener);

        view.setOnTouchListener(touchListener);
    }

    public static void show(Activity activity, ScreenCaptureHelper helper) {
        if (instance != null) {
            try {
                // Errors from removing the old window are logged so a new icon can still be shown.
                instance.removeIcon();
            } catch (Exception e) {
                LogUtil.logException(e);
            }
        }
        instance = new CaptureIcon(helper, activity);
        // Window type is TYPE_APPLICATION_OVERLAY from Android O and TYPE_PHONE before;
        // NOT_FOCUSABLE keeps key input with the app below and NOT_TOUCH_MODAL lets touches
        // outside the icon pass to windows behind it.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        layoutParams.x = 100;
        layoutParams.y = 60;
        windowManager.addView(instance.view, layoutParams);
    }

    CaptureResultActivity.CaptureListener captureListener = new CaptureResultActivity.CaptureListener() {

        // Context.getDrawable(int) needs API 21, hence the target annotation on each callback.
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void showCancelState() {
            actionText.setText(R.string.cancel);
            iconView.setImageDrawable(context.getDrawable(R.drawable.cross_grey));
            state = MODE_CANCEL;
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void showScanReadyState() {
            // The three scan callbacks give the same label, checkmark and MODE_CHOOSE, so a tap
            // then starts a scan.
            actionText.setText(R.string.scan);
            iconView.setImageDrawable(context.getDrawable(R.drawable.checkmark));
            state = MODE_CHOOSE;
        }


        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void showCaptureState() {
            actionText.setText(R.string.capture);
            iconView.setImageDrawable(context.getDrawable(R.drawable.camera2));
            state = MODE_CAPTURE;
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void showCloseState() {
            actionText.setText(R.string.close);
            iconView.setImageDrawable(context.getDrawable(R.drawable.cross_grey));
            state = MODE_CLOSE;
            // Unlike the other callbacks, the close state also shows a message.
            ErrorHandler.showMessage(AppProvider.getString2(R.string.click_text_for_more_options));
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void showScanDoneState() {
            actionText.setText(R.string.scan);
            iconView.setImageDrawable(context.getDrawable(R.drawable.checkmark));
            state = MODE_CHOOSE;
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void showScanningState() {
            actionText.setText(R.string.scan);
            iconView.setImageDrawable(context.getDrawable(R.drawable.checkmark));
            state = MODE_CHOOSE;
        }
    };
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        // Window position and raw screen point at ACTION_DOWN; moves are measured from these.
        private int startX;
        private int startY;
        private float rawStartX;
        private float rawStartY;
        private final Handler longPressHandler = new Handler();

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean handleTouch = false;
            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) view.getLayoutParams();


            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    container.setBackgroundColor(context.getResources().getColor(R.color.material_grey_100));
                    startX = layoutParams.x;
                    startY = layoutParams.y;
                    rawStartX = event.getRawX();
                    rawStartY = event.getRawY();
                    pressed = true;
                    //set long press to destroy the panel
                    longPressHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Fires only if the finger is still down and has not dragged;
                            // longPressed then stops ACTION_UP from also treating the release as a
                            // tap.
                            if (!moved && pressed) {
                                onDestroyIcon();
                                longPressed = true;
                            }
                        }
                    }, longPressDelay);

                    break;
                case MotionEvent.ACTION_UP:
                    container.setBackgroundColor(context.getResources().getColor(R.color.x_white));
                    // A released press drops its long-press timer, so it cannot fire on a later one.
                    longPressHandler.removeCallbacksAndMessages(null);
                    // A tap is a release that was neither a drag nor a long press.
                    if (!longPressed && !moved) {
                        onIconClicked();
                    }
                    moved = false;
                    longPressed = false;
                    pressed = false;
                    handleTouch = true;

                    break;
                case MotionEvent.ACTION_MOVE:
                    // Raw coordinates are used because the view moves with the finger; e.g. a
                    // window at x 100 dragged from raw x 300 to 340 goes to x 140.
                    int mX = (int) (event.getRawX() - rawStartX);
                    int mY = (int) (event.getRawY() - rawStartY);
                    //handle the dragging
                    layoutParams.x = startX + mX;
                    layoutParams.y = startY + mY;
                    // The window follows every move, even within the slop.
                    windowManager.updateViewLayout(view, layoutParams);

                    if (!moved) {
                        if (Math.abs(event.getRawX() - rawStartX) > touchSlop || Math.abs(event.getRawY() - rawStartY) > touchSlop) {
                            moved = true;
                        }
                    }
                    handleTouch = true;

                    break;
            }
            return handleTouch;
        }
    };
    /**
     * Called when ScreenCaptureHelper has saved a capture; opens the result activity with the
     * image path and makes the icon visible again.
     */
    private ScreenCaptureHelper.ImageListener imageListener = new ScreenCaptureHelper.ImageListener() {
        @Override
        public void onImageSaved(String imagePath) {
            CaptureResultActivity.start(context, imagePath);
            // View.post runs the visibility change on the view's UI thread.
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.VISIBLE);
                }
            });
        }
    };

    private void bindViews(View v) {
        actionText = (TextView) v.findViewById(R.id.tvAction);
        iconView = (ImageView) v.findViewById(R.id.ivIcon);
        container = (FrameLayout) v.findViewById(R.id.fl);
    }

    final void onIconClicked() {
        // With the result activity open, a tap first closes its overlay if shown; otherwise
        // MODE_CHOOSE scans and any other state finishes the activity.
        if (CaptureResultActivity.isRunning()) {
            if (CaptureResultActivity.instance != null) {
                if (CaptureResultActivity.instance.overlay.isShowing()) {
                    CaptureResultActivity.instance.closeOverlay();
                } else {
                    switch (state) {

                        case MODE_CHOOSE:
                            CaptureResultActivity.instance.scan();
                            break;
                        case MODE_CLOSE:
                            finishCaptureResult();
                            break;
                        default:
                            finishCaptureResult();
                    }
                }
            }

        } else {
            // With no result activity, the tap starts a capture: the icon shows a processing label
            // and its click listener is cleared.
            state = CaptureIcon.MODE_CLOSE;
            actionText.setText(R.string.processing);
            iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.more_red));
            view.setOnClickListener(null);
            // Hidden so the icon is not in its own screenshot; the post runs after the layout pass
            // that hides the window, and onImageSaved shows it again.
            view.setVisibility(View.INVISIBLE);
            view.post(new Runnable() {
                @Override
                public void run() {
                    helper.requestCapture();
                }
            });
        }
    }

    final void onDestroyIcon() {
        // Long-press teardown: remove the window, stop capturing, then close any running result
        // activity.
        removeIcon();
        helper.stopCapture();
        finishCaptureResult();
    }

    private void finishCaptureResult() {
        // Finishes the activity only when an instance exists and reports itself running.
        if (CaptureResultActivity.instance != null) {
            if (CaptureResultActivity.isRunning()) {
                CaptureResultActivity.instance.finish();
            }
        }
    }

    void removeIcon() {
        // removeView throws if the view is not attached, so repeated removal is logged instead of
        // crashing.
        try {
            windowManager.removeView(view);
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }


}
