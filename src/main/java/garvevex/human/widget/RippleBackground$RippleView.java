package garvevex.human.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import garvevex.common.LogUtil;

/**
 * A single circle, coloured once at creation from the level passed in.
 */
class RippleBackground$RippleView extends View {
    final RippleBackground rippleBackground;
    int color;

    public RippleBackground$RippleView(RippleBackground rippleBackground, Context context, int db) {
        super(context);
        this.rippleBackground = rippleBackground;
        LogUtil.logError("wawa", "db : " + db);
        color = RippleBackground.interpolateColor(db, context);
        LogUtil.logError("wawa", "color : " + color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The Paint is shared with the parent, so the colour is set before each draw. Example: a
        // 68 px view with stroke 2 draws centre 34 and radius 32.
        int radius = (Math.min(getWidth(), getHeight())) / 2;
        rippleBackground.paint.setColor(color);
        canvas.drawCircle(radius, radius, radius - rippleBackground.strokeWidth, rippleBackground.paint);
    }

}
