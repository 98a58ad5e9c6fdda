/*
 * Shows a bitmap, loaded from a file or copied from a given bitmap, on which the user draws
 * strokes into the inherited path. saveCroppedImage takes the bounding box of that path, snapshots
 * the view's rendered pixels and cuts out that box. It then rotates the cut-out by finalRotation
 * and writes it as a JPEG. Loading an image and every size change call resetCanvas. The
 * AreaMarkedListener is told at the start of each stroke.
 */
package garvevex.machineui.ocr.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import garvevex.common.LogUtil;
import garvevex.machine.utils.BitmapUtils;
import garvevex.machineui.util.Utils;

/**
 * Image view on which the user marks an area with the finger; the marked area
 * can be saved as a cropped image.
 **/
public class FingerCropImageView extends EraserImageView {
    /**
     * Interface definition for a callback to be invoked when the user marks an area of the image.
     */
    public interface AreaMarkedListener {
        /**
         * Called when the user has started marking an area in the image
         */
        void onAreaMarked();
    }

    /**
     * The image last passed to setImage or setImageBitmap and shown by the view.
     */
    private Bitmap bitmap;
    /**
     * Degrees handed to Utils.rotateBitmap just before saving; stays 90 unless setFinalRotation
     * changes it.
     */
    private int finalRotation = 90;
    public boolean marked = false;
    private AreaMarkedListener areaMarkedListener;
    int fitHeight;


    public FingerCropImageView(Context context) {
        super(context);
    }

    public FingerCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FingerCropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Reads the view's drawing cache, takes a region the size of the view from its top-left
     * corner, then destroys the cache. The view must be laid out with nonzero width and height,
     * because createBitmap rejects a zero size.
     */
    public static Bitmap createViewBitmap(View view) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bm = Bitmap.createBitmap(view.getDrawingCache(), 0, 0, view.getWidth(), view.getHeight());
        view.destroyDrawingCache();
        return bm;
    }



    private void setFitEnabled(boolean enabled) {
    }

    /**
     * Creates the file when it is missing, then writes the bitmap to it. Every IOException is
     * logged, not thrown, so the caller gets no sign of a failed write; the stream is closed in
     * finally whether or not writing succeeded.
     */
    private void saveBitmap(Bitmap source, String path) {
        FileOutputStream out = null;
        try {
            File fl = new File(path);
            if (!fl.exists()) {
                try {
                    fl.createNewFile();
                } catch (IOException e) {
                    LogUtil.logException(e);
                }
            }

            out = new FileOutputStream(fl);
            // Quality 100 is the top of the 0 to 100 JPEG scale.
            source.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (FileNotFoundException e) {
            LogUtil.logException(e);
        } catch (IOException e) {
            LogUtil.logException(e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * The float bounds of the drawn path are widened to whole pixels by roundOut: bounds (10.2,
     * 5.7, 110.4, 80.1) give Rect(10, 5, 111, 81), so the crop is 101 by 76. An empty path gives a
     * zero-sized rect that createBitmap rejects, so check init() first. The result is true
     * whenever the snapshot exists, even if writing the file failed.
     */
    public boolean saveCroppedImage(String savePath) {
        RectF bounds = new RectF();
        Rect maskBounds = new Rect();
        path.computeBounds(bounds, true);
        bounds.roundOut(maskBounds);
        clipToRect(maskBounds);

        Bitmap cache = createViewBitmap(this);
        if (cache != null) {
            Bitmap finalBmp = Bitmap.createBitmap(maskBounds.right - maskBounds.left,
                    maskBounds.bottom - maskBounds.top, Bitmap.Config.ARGB_8888);
            // Drawing the snapshot at the negated left and top moves the rect's corner to the
            // origin, so only the pixels inside the rect land in the cropped bitmap.
            new Canvas(finalBmp).drawBitmap(cache, -maskBounds.left, -maskBounds.top, null);
            // Rotation is applied after cropping, so the crop box is measured in view coordinates.
            saveBitmap(Utils.rotateBitmap(finalBmp, finalRotation), savePath);
            return true;
        }
        return false;

    }


    /**
     * Runs the superclass stroke handling first, then notifies the listener, if one is set, at the
     * start of every stroke.
     */
    @Override
    public void onStrokeStart() {
        super.onStrokeStart();
        if (areaMarkedListener != null) {
            areaMarkedListener.onAreaMarked();
        }
    }

    /**
     * True only when a path exists and holds at least one drawn segment.
     */
    public boolean init() {
        return path != null && !path.isEmpty();
    }

    @Override
    public void resetCanvas() {
        super.resetCanvas();
        marked = true;

    }

    private void clipToRect(Rect rect) {
    }

    public void rebuildMaskBitmap() {
        resetCanvas();
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetCanvas();
    }

    public void setAreaMarkedListener(AreaMarkedListener listener) {
        areaMarkedListener = listener;
    }

    public void setFinalRotation(int rot) {
        finalRotation = rot;
    }

    public void setFitHeight(int fitHeight) {
        this.fitHeight = fitHeight;
    }

    /**
     * Decodes the file; when decoding yields a bitmap it is shown and the canvas is reset, and
     * when it yields null the method returns without changing the view.
     */
    public void setImage(String path, boolean forceScaleToFull) throws IOException {
        bitmap = BitmapUtils.decodeFile(new File(path));
        if (bitmap != null) {
            if (bitmap != null) {
                setFitEnabled(forceScaleToFull);
                setImageBitmap(bitmap);
                resetCanvas();
            } else {
                throw new IOException("Bitmap null");
            }
        }
    }

    /**
     * Throws IOException for a null bitmap; otherwise shows a mutable ARGB_8888 copy made by
     * Bitmap.copy rather than the caller's bitmap, then resets the canvas.
     */
    public void setImageBitmap(Bitmap bmp, boolean forceScaleToFull) throws IOException {
        if (bmp == null) {
            throw new IOException("Bitmap null");
        }
        bitmap = bmp.copy(Bitmap.Config.ARGB_8888, true);
        if (bitmap != null) {
            setImageBitmap(bitmap);
            setFitEnabled(forceScaleToFull);
            resetCanvas();
        } else {
            throw new IOException("Bitmap null");
        }
    }

}
