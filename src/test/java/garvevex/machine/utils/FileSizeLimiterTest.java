/*
 * Fills a 400x300 bitmap with seeded random opaque pixels, so the JPEG is large and the same on
 * every run. It then checks that FileSizeLimiter picks the largest width in its 10% sequence whose
 * string form fits the budget.
 */
package garvevex.machine.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Random;

import garvevex.launcher.Host;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileSizeLimiterTest {

    @Test
    public void shrinksInTenPercentStepsToTheFirstSizeWithinTheBudget() {
        Host.freshStorage();
        Bitmap noise = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Random random = new Random(2);
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 300; y++) {
                // OR-ing in 0xff000000 makes each pixel opaque.
                noise.setPixel(x, y, random.nextInt() | 0xff000000);
            }
        }
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File src = new File(dir, "big.jpg");
        File dest = new File(dir, "small.jpg");
        BitmapUtils.saveBitmap(noise, src);
        int budget = 100 * 1024;

        // A null return here goes with dest holding the shrunk image.
        assertNull(new FileSizeLimiter(src.getPath(), dest.getPath(), budget).compressImage());
        Bitmap out = BitmapUtils.decodeFile(dest);
        // The budget is measured against the length of the bitmap's string form, not against the
        // file's bytes.
        int length = StringUtils.bitmapToString(out).length();
        assertTrue(length <= budget);
        int width = 400;
        // This repeats the truncating 10% steps: 400, 360, 324, 291, 261, 234, 210…, stopping at
        // the output's width.
        while (width > out.getWidth()) {
            width = (int) (width * 0.9f);
        }
        assertEquals(width, out.getWidth());
        // each step takes a fifth off the size, so the first size that fits is above 3/4 of the budget
        assertTrue(length > budget * 3 / 4);
    }
}
