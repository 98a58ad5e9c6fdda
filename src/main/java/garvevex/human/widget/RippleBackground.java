/*
 * Draws expanding, fading circles behind its content, one per accepted emitRipple call, each
 * colored by a level value. init reads size, color, style and timing from XML attributes and fixes
 * one centered square size for every ripple. startRippling and stopRippling gate emission, and a
 * cooldown lets at most one ripple start per delay period. Each ripple is a RippleView child that
 * scales from 1 to scale while fading from 1 to 0 alpha, and is removed when its animation ends.
 */
package garvevex.human.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;

import com.marstranslation.free.R;

import java.util.ArrayList;

import garvevex.common.LogUtil;


@SuppressLint("NewApi")
@SuppressWarnings("deprecation")
public class RippleBackground extends RelativeLayout {
	private int color;
	private float radius;
	private float scale;
	private int style;
	private int duration;
	private RelativeLayout.LayoutParams layoutParams;
	private Interpolator interpolator = new AccelerateDecelerateInterpolator();
	private Handler handler;
	Paint paint;
	float strokeWidth;
	boolean inCooldown = false;
	long delay = 500;
	boolean rippling = false;
	static ArgbEvaluator colorEvaluator = new ArgbEvaluator();
	/**
	 * Maps the level linearly from the in-progress color toward the primary color over a range of
	 * 12. For example, 6 gives 0.5, the color halfway between.
	 */
	public static int interpolateColor(int db, Context context) {
		int startColor = context.getResources().getColor(R.color.in_progress_color);
		int endColor = context.getResources().getColor(R.color.x_primary);
		int range = 12;
		float percent = db / (float) range;
		return (int) colorEvaluator.evaluate(percent, startColor, endColor);
	}

	public RippleBackground(Context context) {
		super(context);
	}

	public RippleBackground(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context, attrs);
	}

	public RippleBackground(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);

		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		// In the layout editor, init returns before reading attributes or creating the handler and
		// paint. Outside it, attributes are required.
		if (isInEditMode()) return;

		if (attrs==null) {
			throw new IllegalArgumentException("Attributes should be provided to this view,");
		}

		TypedArray typedArray = context.obtainStyledAttributes(attrs, garvevex.mainui.R.styleable.RippleBackground);
		color = typedArray.getColor(0, getResources().getColor(R.color.in_progress_color));
		strokeWidth = typedArray.getDimension(1,  getResources().getDimension(R.dimen.rippleStrokeWidth));
		radius =  typedArray.getDimension(2,getResources().getDimension(R.dimen.rippleRadius));
		duration = typedArray.getInt(3, 3000);
		scale = typedArray.getFloat(5, 6.0f);
		style = typedArray.getInt(6, 0);
		typedArray.recycle();

		handler = new Handler(getContext().getMainLooper());

		paint = new Paint();
		paint.setAntiAlias(true);
		// Style 0 fills the circles and zeroes strokeWidth, so both drawing and sizing use radius
		// alone. Any other style strokes the outline with the given width.
		if (style==0){
			strokeWidth = 0;
			paint.setStyle(Paint.Style.FILL);
		}else{
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(strokeWidth);
		}
		paint.setColor(color);

		// Each ripple view is a square of side 2*(radius+strokeWidth), centered in this layout.
		// For example, a radius of 40 px with a 2 px stroke gives 84 px.
		layoutParams = new LayoutParams((int) (2*(radius+strokeWidth)), (int) (2*(radius+strokeWidth)));
		layoutParams.addRule(CENTER_IN_PARENT, TRUE);
	}

	public void startRippling() {
		rippling = true;
	}

	public void emitRipple(int amplitude) {
		if (!inCooldown && rippling) {
			// The flag is cleared on the main looper after delay ms (500 by default). Calls that
			// arrive earlier are dropped, not queued.
			inCooldown = true;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					inCooldown = false;
				}
			}, delay);

			ArrayList<Animator> animatorList = new ArrayList<>();
			AnimatorSet animatorSet = new AnimatorSet();
			final RippleView rippleView = new RippleView(this, getContext(), amplitude);

			addView(rippleView, layoutParams);

			ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(rippleView, "ScaleX", 1.0f, scale);
			scaleXAnimator.setRepeatCount(0);
			scaleXAnimator.setRepeatMode(ObjectAnimator.RESTART);
			animatorList.add(scaleXAnimator);

			ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(rippleView, "ScaleY", 1.0f, scale);
			scaleYAnimator.setRepeatCount(0);
			scaleYAnimator.setRepeatMode(ObjectAnimator.RESTART);
			animatorList.add(scaleYAnimator);

			ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(rippleView, "Alpha", 1.0f, 0f);
			alphaAnimator.setRepeatCount(0);
			alphaAnimator.setRepeatMode(ObjectAnimator.RESTART);
			animatorList.add(alphaAnimator);

			animatorSet.setInterpolator(interpolator);
			animatorSet.playTogether(animatorList);
			animatorSet.setDuration(duration);
			animatorSet.start();
			animatorSet.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// Removing each finished ripple stops children from piling up across many
					// emissions.
					removeView(rippleView);
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}
			});
		}
	}

	public void stopRippling() {
		rippling = false;
	}

	/**
	 * Holds one ripple's color, chosen once from the level given at creation, and draws with the
	 * parent's shared paint.
	 */
	static class RippleView extends View {
		final RippleBackground rippleBackground;
		int color;

		public RippleView(RippleBackground rippleBackground, Context context, int db) {
			super(context);
			this.rippleBackground = rippleBackground;
			LogUtil.logError("wawa", "db : " + db);
			color = RippleBackground.interpolateColor(db, context);
			LogUtil.logError("wawa", "color : " + color);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int radius = (Math.min(getWidth(), getHeight())) / 2;
			// The paint is shared by all ripples, so each draw sets its own color just before
			// drawing.
			rippleBackground.paint.setColor(color);
			// The circle is inset by the stroke width, so a stroked outline stays inside the
			// view's bounds.
			canvas.drawCircle(radius, radius, radius - rippleBackground.strokeWidth, rippleBackground.paint);
		}

	}
}
