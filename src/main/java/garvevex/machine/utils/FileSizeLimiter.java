/*
 * Shrinks an image until its StringUtils string form fits a length limit, then saves it as JPEG.
 * compressImage returns null on success or a message naming what failed.
 */
package garvevex.machine.utils;

import android.graphics.Bitmap;

import java.io.File;

public class FileSizeLimiter {

    private String sourcePath;
    private String destPath;
    /**
     * Compared against the character length of the encoded string, not the byte size of the saved
     * file.
     */
    private double maxSize;

    public FileSizeLimiter(String sourcePath, String destPath, double maxSize) {
        this.sourcePath = sourcePath;
        this.destPath = destPath;
        this.maxSize = maxSize;
    }


    public String compressImage() {
        String message = null;
        File src = ExternalPersistenceUtils.getExternalFile(sourcePath);
        if (src == null) {
            message = "Src file not found";
        } else {
            Bitmap bitmap = BitmapUtils.decodeFile(src);
            if (bitmap == null) {
                message = "Could not decode file";
            } else {
                // shrink by 10% until the encoded image fits the limit
                String encodedImage = StringUtils.bitmapToString(bitmap);
                // Each pass keeps 90% of the width, so 1000 becomes 900 and then 810, with height
                // following the aspect ratio. The string is re-encoded after every step.
                while (encodedImage.length() > maxSize) {
                    bitmap = BitmapUtils.scaleBitmap(bitmap, (int) (bitmap.getWidth() * 0.9f));
                    encodedImage = StringUtils.bitmapToString(bitmap);
                }
                File destFile = ExternalPersistenceUtils.getExternalFile(destPath);
                message = BitmapUtils.saveBitmap(bitmap, destFile);
                if (message == null) {
                    if (src == null)
                        message = "File not found";
                }
            }
        }
        return message;
    }

}
