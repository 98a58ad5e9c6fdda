/*
 * Checks that AppRegister is the receiver declared for the WeChat refresh action and runs its
 * onReceive, then opens WXEntryActivity with intents carrying wx_type and other extras. For type
 * 1, each error code maps to its own toast and the activity stays open. Type 4 shows the
 * description, extra info and file path, then finishes, and type 3 finishes. start sets the
 * component on the given intent before calling Host.open.
 */
package garvevex.machineui.wxapi;

import garvevex.launcher.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.marstranslation.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import garvevex.machineui.AppRegister;

/** The WeChat refresh broadcast registers the app; the entry activity answers each callback. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void registerAndCallbacks() {
        Application app = RuntimeEnvironment.getApplication();
        Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        // Queries the manifest for receivers of the refresh action; the first one must be
        // AppRegister.
        assertEquals(AppRegister.class.getName(), app.getPackageManager().queryBroadcastReceivers(refresh, 0).get(0).activityInfo.name);
        new AppRegister().onReceive(app, refresh);

        // Codes and texts pair by index: 0 with success, -2 with cancel, -4 with deny, -5 with
        // unknown.
        int[] codes = {0, -2, -4, -5};
        int[] texts = {R.string.errcode_success, R.string.errcode_cancel, R.string.errcode_deny, R.string.errcode_unknown};
        for (int i = 0; i < codes.length; i++) {
            WXEntryActivity entry = start(new Intent().putExtra("wx_type", 1).putExtra("wx_errcode", codes[i]));
            assertEquals(app.getString(texts[i]), ShadowToast.getTextOfLatestToast());
            assertFalse(entry.isFinishing());
        }
        WXEntryActivity show = start(new Intent().putExtra("wx_type", 4).putExtra("wx_description", "Hi")
                .putExtra("wx_ext_info", "page=2").putExtra("wx_file_path", "/a.txt"));
        assertEquals("description: Hi\nextInfo: page=2\nfilePath: /a.txt", ShadowToast.getTextOfLatestToast());
        assertTrue(show.isFinishing());
        assertTrue(start(new Intent().putExtra("wx_type", 3)).isFinishing());
    }

    private static WXEntryActivity start(Intent intent) {
        // The intents built in the test have no component, so start sets WXEntryActivity on them
        // before opening.
        return Host.open(WXEntryActivity.class, intent.setClass(RuntimeEnvironment.getApplication(), WXEntryActivity.class));
    }
}
