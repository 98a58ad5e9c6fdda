package garvevex.machineui.notification;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import garvevex.common.BaseActivity;
import garvevex.common.LogUtil;

/**
 * The notification's translate button: opens the clipboard popup for the current clip and
 * finishes. Without the overlay permission the popup asks for it through this screen, which
 * then stays until BaseActivity has re-opened the popup on the way back.
 */
public class QuickTranslateActivity extends BaseActivity {
    private boolean opened = false;

    public static Intent createIntent(Context context) {
        return new Intent(context, QuickTranslateActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Set by initLayout on other screens; requestOverlayPermission asks through it.
        activity = this;
    }

    @Override
    protected void initComponents() {
    }

    /**
     * Runs in onResume, where this screen is BaseActivity.current and can ask for the permission.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!opened) {
            opened = true;
            try {
                ClipData clip = ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).getPrimaryClip();
                new PopupClipboardWindow(getApplicationContext(), clip == null ? "" : clip.getItemAt(0).coerceToText(this).toString());
            } catch (Exception e) {
                LogUtil.logException(e);
                return;
            }
        }
        finish();
    }
}
