/*
 * Bitmap helpers used to resize, load and save images as JPEG. Failures are logged rather than
 * thrown, and they show up to the caller as a null bitmap or a non-null message.
 */
package garvevex.machine.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import garvevex.common.LogUtil;

public class BitmapUtils {

    /**
     * Keeps the aspect ratio by scaling the height with the same factor: a 1000×750 bitmap scaled
     * to width 900 gives 0.9 and a height of 675. The int cast truncates fractional heights.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width) {
        float scaleValue = ((float) width) / bitmap.getWidth();
        int height = (int) (scaleValue * bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Returns null when the file cannot be opened; BitmapFactory also yields null for data it
     * cannot decode.
     */
    public static Bitmap decodeFile(File file) {
        Bitmap bitmap = null;
        FileInputStream in = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            in = new FileInputStream(file);
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } catch (FileNotFoundException ex) {
            LogUtil.logException(ex);
        }
        finally {
            if(in != null)
                try {
                    in.close();
                } catch (IOException ex) {
                    LogUtil.logException(ex);
                }
        }
        return bitmap;
    }
    /**
     * Writes JPEG at quality 100 over any existing file and returns null on success or the
     * exception message on failure.
     */
    public static String saveBitmap(Bitmap bitmap, File file) {
        FileOutputStream out = null;
        String message = null;
        try {
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (FileNotFoundException ex) {
            LogUtil.logException(ex);
            message = ex.getMessage();
        } catch (IOException ex) {
            LogUtil.logException(ex);
            message = ex.getMessage();
        }
        finally {
            if(out != null)
                try {
                    out.close();
                } catch (IOException ex) {
                    LogUtil.logException(ex);
                }
        }
        return message;
    }
}
