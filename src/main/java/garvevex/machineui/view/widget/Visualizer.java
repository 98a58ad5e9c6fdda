/*
 * Draws a stroked circle centered in this layout, sized from a running animator's integer value or
 * else from the last amplitude, with a minimum size applied in draw.
 */
package garvevex.machineui.view.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

public class Visualizer extends LinearLayout {
    ValueAnimator animator;
    int amplitude = 0;
    int level = 0;
    Paint paint = new Paint();


    public Visualizer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        parseAttributes(attrs);
        initPaint();
    }

    public Visualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(attrs);
        initPaint();
    }

    public Visualizer(Context context) {
        super(context);
        initPaint();
    }

    private void initPaint() {
        paint.setColor(Color.parseColor("#ffa61003"));
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dpToPx(1));
        // A view group skips draw() unless told it draws, and the circle is drawn there.
        setWillNotDraw(false);
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private void parseAttributes(AttributeSet attrs) {
    }

    /**
     * Converts using the system display density and truncates: 24 dp at density 2.0 gives 48 px.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int px = (int) (dp * displayMetrics.density);
        return px;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (animator != null && animator.isRunning()) {
            amplitude = (Integer) animator.getAnimatedValue();
        }
        // Amplitudes under 4 dp jump to 24 dp. At density 3.0, an amplitude of 10 px is below 12
        // px and becomes 72 px.
        if (amplitude < dpToPx(4)) {
            amplitude = dpToPx(24);
        }
        // The radius is half the amplitude, so the amplitude acts as the circle's diameter; 72 px
        // gives a radius of 36.
        canvas.drawCircle(getWidth() / 2.0F, getHeight() / 2.0F, amplitude / 2.0F, paint);


    }
}
