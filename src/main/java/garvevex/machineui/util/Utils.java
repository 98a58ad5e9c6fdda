/*
 * Small UI helpers: sharing a translation, screen size, bitmap rotation and encoding, and hiding
 * the keyboard.
 */
package garvevex.machineui.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class Utils {

    /**
     * Offers the translated text to the apps that take shared text.
     */
    public static void share(Context context, garvevex.machine.api.bing.language.LanguageWrapper wrapper, View anchor) {
        // Shares only the target-language text of the translation.
        android.content.Intent send = new android.content.Intent(android.content.Intent.ACTION_SEND).setType("text/plain")
                .putExtra(android.content.Intent.EXTRA_TEXT, wrapper.getTargetLang().getContent());
        // NEW_TASK lets a context that is not an activity open the chooser.
        context.startActivity(android.content.Intent.createChooser(send, context.getString(com.marstranslation.free.R.string.share_translation))
                .addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void setText(android.widget.TextView view, String text) {
        // A null view is skipped rather than treated as an error.
        if (view != null) {
            view.setText(text);
        }
    }

    /**
     * Pixels in the current orientation, so width and height swap on rotation.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static android.graphics.Bitmap rotateBitmap(android.graphics.Bitmap bitmap, int degrees) {
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.postRotate(degrees);
        // The result is sized to the rotated bounds, e.g. 400x300 turned by 90 gives 300x400;
        // filtering smooths other angles.
        return android.graphics.Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static String bitmapToBase64(android.graphics.Bitmap bitmap) {
        // Quality-100 JPEG in Base64, on one line.
        return garvevex.machine.utils.StringUtils.bitmapToString(bitmap);
    }

    public static int dpToPx(float dp) {
        return garvevex.common.Util.dpToPx(dp);
    }

    public static void hideKeyboard(Activity activity) {
        // With no focused view there is no window token, so nothing is hidden.
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
