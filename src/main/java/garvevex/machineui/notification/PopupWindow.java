/*
 * Base for floating overlay windows drawn over other apps through the system WindowManager. On
 * Android 6.0 and later, the constructor checks the draw-over-apps permission and, when it is
 * missing, asks the current BaseActivity to request it; otherwise it tries to remove an already
 * shown view. Subclasses must set rootView before calling addOverlayView or removeOverlayView, and
 * all popups share one static windowManager.
 */
package garvevex.machineui.notification;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import garvevex.common.BaseActivity;
import garvevex.common.LogUtil;

public abstract class PopupWindow {
    /**
     * Reassigned by every constructor and used by DragTouchListener to move the window.
     */
    protected static WindowManager windowManager;
    public RelativeLayout rootView;
    public Context context;

    /**
     * 初始化弹出窗口
     * 产生必要的UI支持
     */
    public PopupWindow(Context context) {
        this.context = context;

        // Without the permission, the request is made only when a live activity exists to show it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            BaseActivity activity = BaseActivity.current;
            if (activity != null && !activity.isFinishing()) {
                activity.requestOverlayPermission();
            }

        } else {
            try {
                removeOverlayView();
            } catch (Exception e) {
                LogUtil.logException(e);
            }
        }
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * 显示弹出窗口
     */
    void addOverlayView() {
        // From Android 8.0 on, TYPE_APPLICATION_OVERLAY is the window type allowed for app
        // overlays; older versions use TYPE_PHONE. FLAG_NOT_FOCUSABLE leaves key input with
        // whatever is behind the popup.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // With horizontal-centre gravity, x shifts the window right of centre and y moves it down
        // from the top, both by 100 pixels.
        params.x = 100;
        params.y = 100;
        windowManager.addView(rootView, params);
    }

    /**
     *取出弹出窗口
     */
    void removeOverlayView() {
        windowManager.removeView(rootView);
    }
}
