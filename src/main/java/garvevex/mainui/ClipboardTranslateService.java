/*
 * Background service that watches the clipboard and opens a translation popup for each new text
 * clip. startMonitor restarts it when the clipboard preference is on. onStartCommand registers the
 * listener and records the running instance for stopMonitor. A short cooldown drops clip changes
 * that arrive right after a popup.
 */
package garvevex.mainui;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import garvevex.common.StringUtils;
import garvevex.machine.PrefMachine;
import garvevex.machineui.notification.PopupClipboardWindow;

public class ClipboardTranslateService extends Service {
    public static boolean suspended = false;
    /**
     * Set in onStartCommand; stopMonitor uses it to stop the running service from static code.
     */
    private static Service instance;
    ClipboardManager clipboardManager;
    private int delayMillis = 500;

    public static void stopMonitor() {
        if (instance != null) {
            instance.stopForeground(true);
            instance.stopSelf();
        }
    }

    public static void startMonitor(Context context) {
        // Because it stops first, a call with the preference off just shuts any running monitor
        // down.
        stopMonitor();
        if (PrefMachine.clipEnabled.getValue())
            context.startService(new Intent(context, ClipboardTranslateService.class));
    }

    boolean busy = false;
    private ClipboardManager.OnPrimaryClipChangedListener clipListener = new ClipboardManager.OnPrimaryClipChangedListener() {
        @TargetApi(11)
        @Override
        public void onPrimaryClipChanged() {
            // Global switch; when true, clip changes are dropped without touching the cooldown.
            if (suspended) return;
            String content;
            try {
                // A missing clip, an empty item list or a non-text item makes this chain throw;
                // the catch discards it, so no popup appears.
                content = clipboardManager.getPrimaryClip().getItemAt(0).getText().toString();
                if (busy || StringUtils.isEmpty(content) || "null".equals(content))
                    return;

                showPopup("" + content);
                scheduleCooldown();

            } catch (Exception e) {

            }
        }
    };


    private void showPopup(String clipContent) {
        new PopupClipboardWindow(this, clipContent);
    }

    /**
     * With delayMillis at 500, a copy at 0 ms shows a popup, a copy at 300 ms is ignored, and one
     * at 600 ms shows again.
     */
    final void scheduleCooldown() {
        busy = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                busy = false;
            }
        }, delayMillis);
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (clipboardManager != null) {
            clipboardManager.removePrimaryClipChangedListener(clipListener);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Let it continue running until it is stopped.
        instance = this;
        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        clipboardManager.addPrimaryClipChangedListener(clipListener);
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public boolean onUnbind(Intent intent) {
        clipboardManager.removePrimaryClipChangedListener(clipListener);
        return super.onUnbind(intent);
    }
}
