/*
 * Text helpers: an emptiness test and Base64 encoding of a bitmap as JPEG.
 */
package garvevex.machine.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class StringUtils {

    public static boolean isEmpty(CharSequence s) {
        // Null counts as empty.
        return s == null || s.length() == 0;
    }

    /**
     * The bitmap as a quality-100 JPEG in Base64 without line breaks.
     */
    public static String bitmapToString(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        // Base64 is 4/3 of the byte size, e.g. 300 JPEG bytes give 400 characters.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
