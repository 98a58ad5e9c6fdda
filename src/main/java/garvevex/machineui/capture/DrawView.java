/*
 * Draws a rectangular selection over the screen with a draggable circular handle at each corner,
 * and can also show a bar sweeping up and down inside it. The four Point objects in cornerPoints
 * are the shared state: each Corner wraps one of them, so moving a Corner moves the point that
 * getSelectedRect and onDraw read. Touches go to the attached OcrResultView first. Only when that
 * view does not consume a touch does a down pick a corner or the interior, a move reshape or shift
 * the rectangle, and the lift report the new bounds to the SizeChangeListener.
 */
package garvevex.machineui.capture;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;

import garvevex.machineui.util.Utils;
import garvevex.mainui.R;

public class DrawView extends View {

    /**
     * Height in pixels of the scan bar; setScanning subtracts it from the sweep's end so the bar
     * stops at the selection's bottom edge.
     */
    public static final int scanLineHeight = Utils.dpToPx(5f);
    /**
     * Margin kept free on each side of the view: Corner.setX and setY refuse coordinates inside
     * it, and a down must fall at least this far inside the selection to start a whole-rectangle
     * drag.
     */
    public static final int edgeInset = Utils.dpToPx(2f);
    private static final int defaultColor = Color.parseColor("#AAC0041E");
    private static final int scanColor = defaultColor;
    ValueAnimator scanAnimator = new ValueAnimator();
    /**
     * Previous touch position, used for the deltas of whole-rectangle drags; -1 means no gesture
     * is in progress.
     */
    int lastX = -1, lastY = -1;
    /**
     * Drawn handle radius in pixels; the touch hit radius is twice this.
     */
    int cornerRadius = Utils.dpToPx(10f);
    private Rect initRect;
    private SizeChangeListener listener;
    private int strokeColor = defaultColor;
    private int strokeWidth = Utils.dpToPx(3); // 3 = 3dp
    private int cornerColor = defaultColor;

    /**
     * Corner points in the order top-left, bottom-left, bottom-right, top-right, as set by
     * createCorners; each point's position in this array equals its Corner's index.
     */
    private Point[] cornerPoints = new Point[4];
    /**
     * Which diagonal pair leads a corner drag: 1 keeps corners 0 and 2 and rebuilds 1 and 3 from
     * them, 2 does the reverse, and -1 means no corner is held.
     */
    private int dragAxis = -1;
    private ArrayList<Corner> cornerHandles = new ArrayList<Corner>();

    /**
     * Index of the held corner, 5 for a drag of the whole rectangle, or -1 when nothing is held.
     */
    private int activeCorner = 0;
    /**
     * Next index to hand out; each Corner constructor takes the current value and increments it,
     * so the four handles get 0 to 3 in creation order.
     */
    int cornerCount = 0;

    private Paint paint;

    private OcrResultView ocrResultView;

    private boolean scanning = false;

    public DrawView(Context context) {
        super(context);
        initView(null);
    }

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public DrawView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(attrs);
    }

    /**
     * Sets the default rectangle, lets XML style values override it, then builds the corners. The
     * corners must come last because createCorners copies initRect.
     */
    private void initView(AttributeSet attrs) {
        paint = new Paint();
        this.setFocusable(true);
        int inset = Utils.dpToPx(16.0F);
        // Default selection: 16dp in from the left, top and right edges, ending 16dp above the
        // screen's vertical middle.
        initRect = new Rect(inset, inset,
                Utils.getScreenWidth(getContext()) - inset, Utils.getScreenHeight(getContext()) / 2 - inset);
        if (attrs != null) {
            TypedArray a = getContext().getTheme().obtainStyledAttributes(
                    attrs,
                    R.styleable.DrawView,
                    0, 0
            );

            try {
                // Styleable entries are read by index: 0 corner radius, 1 stroke color, 2 stroke
                // width, 3 corner color, 4 left, 5 right, 6 bottom, 7 top. Each entry that is
                // absent keeps the value already set.
                cornerRadius = a.getInt(0, cornerRadius);
                cornerColor = a.getInteger(3, cornerColor);
                strokeColor = a.getInteger(1, strokeColor);
                strokeWidth = a.getInteger(2, strokeWidth);

                initRect = new Rect(
                        a.getInteger(4, initRect.left),
                        a.getInteger(7, initRect.top),
                        a.getInteger(5, initRect.right),
                        a.getInteger(6, initRect.bottom)
                );
            } finally {
                // Recycled in finally, so the TypedArray is returned even if reading an entry
                // throws.
                a.recycle();
            }
        }
        createCorners();
    }

    /**
     * Copies initRect into the four points and wraps each in a Corner, in array order, so handle
     * index and array position agree.
     */
    private void createCorners() {
        cornerPoints[0] = new Point();
        cornerPoints[0].x = initRect.left;
        cornerPoints[0].y = initRect.top;

        cornerPoints[1] = new Point();
        cornerPoints[1].x = initRect.left;
        cornerPoints[1].y = initRect.bottom;

        cornerPoints[2] = new Point();
        cornerPoints[2].x = initRect.right;
        cornerPoints[2].y = initRect.bottom;

        cornerPoints[3] = new Point();
        cornerPoints[3].x = initRect.right;
        cornerPoints[3].y = initRect.top;

        // Starting state for a drag of the bottom-right corner; the next down overwrites both
        // values.
        activeCorner = 2;
        dragAxis = 1;
        for (Point point : cornerPoints) {
            cornerHandles.add(new Corner(this, getContext(), point));
        }
    }

    public boolean isScanning() {
        return scanning;
    }

    /**
     * Returns the bounding box of the four points by taking their smallest and largest x and y.
     * For points (10,20), (10,200), (100,200), (100,20) the result is left 10, top 20, right 100,
     * bottom 200.
     */
    public Rect getSelectedRect() {
        int left = cornerPoints[0].x;
        int top = cornerPoints[0].y;
        int right = cornerPoints[0].x;
        int bottom = cornerPoints[0].y;

        for (int mm = 1; mm < cornerPoints.length; mm++) {
            if (left > cornerPoints[mm].x)
                left = cornerPoints[mm].x;
            if (top > cornerPoints[mm].y)
                top = cornerPoints[mm].y;
            if (right < cornerPoints[mm].x)
                right = cornerPoints[mm].x;
            if (bottom < cornerPoints[mm].y)
                bottom = cornerPoints[mm].y;
        }
        return new Rect(left, top, right, bottom);
    }

    /**
     * A single Paint is reconfigured for each stage, so every stage sets the style, color, alpha
     * and transfer mode it depends on instead of relying on what the previous draw left.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStyle(Paint.Style.STROKE); // set to STROKE
        paint.setColor(strokeColor);
        paint.setStrokeWidth(strokeWidth); // set the stroke width
        // draw rectangle by using drawRect method ,here left,top,right,bottom
        canvas.drawRect(getSelectedRect(), paint);

        paint.setStyle(Paint.Style.FILL); // set Style to FILL
        paint.setColor(Color.parseColor("#00ffffff"));
        paint.setStrokeWidth(0); // set the stroke with to 0
        canvas.drawRect(getSelectedRect(), paint);

        // The bar's top follows the animator's current value; the bar spans the selection's width
        // and is scanLineHeight tall.
        if (scanAnimator.isRunning()) {
            paint.setStyle(Paint.Style.FILL); // set Style to FILL
            paint.setColor(scanColor);
            canvas.drawRect(getSelectedRect().left, (float) scanAnimator.getAnimatedValue(),
                    getSelectedRect().right, (float) scanAnimator.getAnimatedValue() + scanLineHeight, paint);
        }

        paint.setColor(Color.TRANSPARENT);
        paint.setMaskFilter(null);
        paint.setAlpha(0);
        // CLEAR first erases a disc at each corner, so the rectangle's outline does not show
        // through the handles drawn next.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        int i;
        for (i = 0; i < cornerHandles.size(); i++) {
            Corner corner = cornerHandles.get(i);
            // draw circle at each corner
            int x = corner.getX();
            int y = corner.getY();

            canvas.drawCircle(x, y, cornerRadius, paint);
        }

        // Alpha and transfer mode must be restored here; otherwise the handles would also be drawn
        // in CLEAR mode and disappear.
        paint.setAlpha(255);
        paint.setXfermode(null);
        paint.setColor(cornerColor);
        paint.setStrokeWidth(0);
        for (i = 0; i < cornerHandles.size(); i++) {
            Corner corner = cornerHandles.get(i);
            // draw circle at each corner
            int x = corner.getX();
            int y = corner.getY();

            canvas.drawCircle(x, y, cornerRadius, paint);
        }
    }

    /**
     * A touched corner can be dragged; the two neighbouring corners follow so that the selection
     * stays a rectangle. Touching inside the selection drags the whole rectangle.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stays false unless the result view consumes the event; it is the return value whenever
        // no drag branch returns true.
        boolean processed = false;

        if (ocrResultView != null) {
            processed = ocrResultView.dispatchTouchEvent(event);
        }

        if (!processed) {

            int eventAction = event.getAction();

            int X = (int) event.getX();
            int Y = (int) event.getY();
            // First event after a reset: seed the previous point so the first delta is zero.
            if (lastX == -1) {
                lastX = X;
                lastY = Y;
            }
            boolean handled = false;
            switch (eventAction) {

                case MotionEvent.ACTION_DOWN:
                    // A down the view let go gets no up, so each down seeds the point anew.
                    lastX = X;
                    lastY = Y;
                    if (cornerPoints[0] != null) {
                        activeCorner = -1;
                        dragAxis = -1;
                        // Scans handles from last to first and stops at the first whose centre is
                        // within its hit radius, so where handles overlap the higher index wins.
                        for (int i = cornerHandles.size() - 1; i >= 0; i--) {
                            Corner corner = cornerHandles.get(i);
                            int x = corner.getX();
                            int y = corner.getY();
                            paint.setColor(Color.CYAN);
                            // based on distance calculate whether the point touches the circular area or not

                            if (Math.sqrt((x - X) * (x - X) + (y - Y) * (y - Y)) < corner.getHitRadius()) {

                                activeCorner = corner.getIndex();
                                // corners 1 and 3 drive the others, otherwise corners 0 and 2
                                if (activeCorner == 1 || activeCorner == 3)
                                    dragAxis = 2;
                                else
                                    dragAxis = 1;
                                invalidate();
                                handled = true;
                                break;
                            }
                        }
                        // If no handle is hit, a down inside the selection shrunk by edgeInset on
                        // each side selects the whole rectangle (5). A down anywhere else leaves
                        // activeCorner at -1, and the method returns false.
                        final RectF rect = new RectF(getSelectedRect());
                        rect.inset(edgeInset, edgeInset);
                        if (activeCorner == -1 && rect.contains(X, Y)) {
                            activeCorner = 5;
                            handled = true;

                        }
                    }
                    if (handled)
                        return true;
                    break;


                case MotionEvent.ACTION_UP:
                    lastX = -1;
                    lastY = -1;
                    // Only a drag that began on a handle or inside the rectangle reports the new
                    // bounds and consumes the lift.
                    if (activeCorner > -1) {
                        if (listener != null)
                            listener.onRectChanged(getSelectedRect());
                        activeCorner = -1;
                        return true;
                    }

                    break;

                case MotionEvent.ACTION_MOVE:

                    if (activeCorner > -1) {
                        if (activeCorner != 5) {
                            // The held corner follows the finger; a coordinate inside the edge
                            // margin is refused by Corner, which keeps its old value.
                            cornerHandles.get(activeCorner).setX(X);
                            cornerHandles.get(activeCorner).setY(Y);
                            paint.setColor(Color.CYAN);

                            // Rebuild the other diagonal from the leading pair. Dragging corner 2
                            // to (100,200) while corner 0 is at (10,20) puts corner 1 at (10,200)
                            // and corner 3 at (100,20).
                            if (dragAxis == 1) {
                                cornerHandles.get(1).setX(cornerHandles.get(0).getX());
                                cornerHandles.get(1).setY(cornerHandles.get(2).getY());
                                cornerHandles.get(3).setX(cornerHandles.get(2).getX());
                                cornerHandles.get(3).setY(cornerHandles.get(0).getY());
                            } else {
                                cornerHandles.get(0).setX(cornerHandles.get(1).getX());
                                cornerHandles.get(0).setY(cornerHandles.get(3).getY());
                                cornerHandles.get(2).setX(cornerHandles.get(3).getX());
                                cornerHandles.get(2).setY(cornerHandles.get(1).getY());
                            }
                        } else {
                            // Whole-rectangle drag: every corner shifts by the finger's movement
                            // since the last event. A move from (50,50) to (53,48) adds 3 to each
                            // x and -2 to each y.
                            for (Corner corner : cornerHandles) {
                                corner.setX(corner.getX() + X - lastX);
                                corner.setY(corner.getY() + Y - lastY);
                            }
                        }
                        invalidate();
                        // This position becomes the base for the next move's delta.
                        lastX = X;
                        lastY = Y;
                        return true;
                    }
                    break;
            }
            // Redraw for events that none of the branches above returned from.
            invalidate();
        }
        return processed;
    }

    public void setCornerColor(int cornerColor) {
        this.cornerColor = cornerColor;
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    /**
     * Stores the rectangle only; the corner points were copied from initRect during construction
     * and are not rebuilt here.
     */
    public void setInitRect(Rect initRect) {
        this.initRect = initRect;
    }

    public void setListener(SizeChangeListener listener) {
        this.listener = listener;
    }

    public void setOcrResultView(OcrResultView ocrResultView) {
        this.ocrResultView = ocrResultView;
    }

    /**
     * Starting restarts the animator so it sweeps the selection's current range. Stopping cancels
     * it, and the final invalidate redraws without the bar, because onDraw draws the bar only
     * while the animator runs.
     */
    public void setScanning(boolean scanning) {
        this.scanning = scanning;

        if (this.scanning) {
            if (scanAnimator.isRunning()) {
                scanAnimator.cancel();
            }

            // The range is taken from the selection as it is now. The sweep runs from the top to
            // the bottom minus the bar height over 2000 ms, then reverses, and repeats until
            // cancelled.
            scanAnimator.setFloatValues(getSelectedRect().top, getSelectedRect().bottom - scanLineHeight);
            scanAnimator.setDuration(2000);
            scanAnimator.setRepeatMode(ValueAnimator.REVERSE);
            scanAnimator.setRepeatCount(ValueAnimator.INFINITE);
            scanAnimator.setInterpolator(new LinearInterpolator());
            // One redraw listener: an earlier scan's is removed first.
            scanAnimator.removeAllUpdateListeners();
            scanAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    invalidate();
                }
            });
            scanAnimator.start();
        } else {
            if (scanAnimator.isRunning()) {
                scanAnimator.cancel();
            }
        }

        invalidate();
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    /**
     * Handle for one corner point; it writes through to the shared Point, so its changes show up
     * in cornerPoints and getSelectedRect.
     */
    class Corner {

        final DrawView view;
        int index;
        Point point;

        public Corner(DrawView view, Context context, Point point) {
            this.view = view;
            this.index = view.cornerCount++;
            this.point = point;
        }

        /**
         * The touch target is twice the drawn radius, for example 20dp for the default 10dp
         * handle.
         */
        public int getHitRadius() {
            return view.cornerRadius * 2;
        }

        /**
         * Accepts x only between edgeInset and the view width minus edgeInset, and returns whether
         * it was stored; before layout the width is 0, so every value is refused.
         */
        public boolean setX(int x) {
            if (x >= 0 + edgeInset && x <= view.getWidth() - edgeInset) {
                point.x = x;
                return true;
            }
            return false;
        }

        public int getX() {
            return point.x;
        }

        /**
         * Same rule as setX, checked against the view height.
         */
        public boolean setY(int y) {
            if (y >= 0 + edgeInset && y <= view.getHeight() - edgeInset) {
                point.y = y;
                return true;
            }
            return false;
        }

        public int getY() {
            return point.y;
        }

        public int getIndex() {
            return index;
        }
    }

    /**
     * Receives the selection's bounding box each time a corner or whole-rectangle drag ends with
     * the finger lifted.
     */
    public interface SizeChangeListener {
        void onRectChanged(Rect rect);
    }
}
