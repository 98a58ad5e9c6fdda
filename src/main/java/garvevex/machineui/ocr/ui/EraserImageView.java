/*
 * An ImageView that covers its image with a translucent mask and erases the mask along a finger's
 * path. Touch events extend a Path. On each onDraw, the whole path is stroked into the mask bitmap
 * with DST_OUT, and the mask is then drawn over the image. The mask is rebuilt whenever the view
 * is measured and by resetCanvas, which also starts a new path and paint.
 */
package garvevex.machineui.ocr.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class EraserImageView extends ImageView {
    /**
     * Holds every stroke since the last reset, and the whole path is stroked again on each draw.
     */
    public Path path = new Path();
    /**
     * Placeholder sizes until onMeasure sets the measured size.
     */
    private int bitmapWidth = 100;
    private int bitmapHeight = 100;
    /**
     * Read only when initPaint runs, so a colour passed to setTopLayerColor takes effect at the
     * next resetCanvas.
     */
    private int topLayerColor = Color.parseColor("#5f000000"); // current stroke color
    private int lastX;
    private int lastY;
    private Paint paint;
    private Bitmap maskBitmap;
    private Canvas maskCanvas;

    public EraserImageView(Context context) {
        this(context, null);
    }

    public EraserImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EraserImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        path = new Path();
        initPaint();
    }

    /**
     * Recycles the previous mask, leaving none. A new one is created and filled with the current
     * paint only when both sizes are positive.
     */
    private void rebuildMaskBitmap() {
        if (maskBitmap != null) {
            maskBitmap.recycle();
            maskBitmap = null;
            maskCanvas = null;
        }

        if (bitmapWidth > 0 && bitmapHeight > 0) {
            // ARGB_8888 keeps the per-pixel alpha that erasing reduces.
            maskBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            maskCanvas = new Canvas(maskBitmap);
            paint.setStyle(Paint.Style.FILL);
            // The erase mode a draw left on the paint would fill nothing.
            paint.setXfermode(null);
            maskCanvas.drawRect(0, 0, bitmapWidth, bitmapHeight, paint);
        }
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(topLayerColor);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(40);
    }

    private void drawEraseStroke() {
        paint.setStyle(Paint.Style.STROKE);
        // DST_OUT scales the mask's alpha under the stroke by one minus the paint colour's alpha.
        // A translucent colour therefore erases only partly, and each redraw of the same path
        // erases a little more.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        if (maskCanvas != null) {
            maskCanvas.drawPath(path, paint);
        }
    }

    public void resetCanvas() {
        init();
        rebuildMaskBitmap();
        invalidate();
    }

    public void onStrokeStart() {

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Erasing happens during drawing, before the mask is composited over the image.
        drawEraseStroke();

        if (maskBitmap != null) {
            // The mask is drawn at the origin without scaling, which matches the measured view
            // size.
            canvas.drawBitmap(maskBitmap, 0, 0, null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        bitmapWidth = getMeasuredWidth();
        bitmapHeight = getMeasuredHeight();

        // A new mask replaces the old one at each measure. The path is kept, so earlier strokes
        // are erased again on the next draw.
        rebuildMaskBitmap();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The action is not masked, so multi-pointer actions skip both cases and only trigger a
        // redraw.
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                // moveTo starts a new contour, so separate strokes are not joined by a line.
                path.moveTo(lastX, lastY);
                onStrokeStart();
                break;

            case MotionEvent.ACTION_MOVE:
                int dx = Math.abs(x - lastX);
                int dy = Math.abs(y - lastY);

                // A point is added only after moving more than 3 px on either axis from the last
                // point added, which lastX/lastY keep; other actions only redraw.
                if (dx > 3 || dy > 3) {
                    path.lineTo(x, y);
                    lastX = x;
                    lastY = y;
                }
                break;
        }
        invalidate();
        // Returning true keeps this gesture's MOVE events coming to this view.
        return true;
    }

    public void setTopLayerColor(int color) {
        topLayerColor = color;
    }
}
