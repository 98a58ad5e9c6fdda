/*
 * An abstract overlay that follows the finger while it is dragged and can be swiped away sideways.
 * Each constructor stores the activity's decor view as the container, so the context must be an
 * Activity, and installs a touch listener. That listener moves the view on each move event and
 * passes every event to a GestureDetector backed by SwipeDimissGestureDetector. A horizontal fling
 * there calls animateDismiss, which slides the view right and fades it out over 200 ms and then
 * removes it from the container.
 */
package garvevex.machineui.view.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

public abstract class DraggablePopup extends FrameLayout {

    // 0 = both axes, 1 = horizontal only, 2 = vertical only
    public int dragDirection = 0;
    boolean dragging = false;
    /**
     * Milliseconds that must pass after the touch goes down before moves drag the view. The test
     * is strict, so with 0 a move in the same millisecond as the down does not drag, but any later
     * one does.
     */
    long dragDelay = 0;
    long touchDownTime = 0;
    View.OnTouchListener touchListener;
    GestureDetector gestureDetector;
    /**
     * Offsets between the finger's raw position and the view's position, kept so the view keeps
     * the spot where it was grabbed. For example, view x 100 and finger 130 give an offset of -30;
     * when the finger reaches 180, x becomes 150.
     */
    float touchOffsetY, touchOffsetX;
    private boolean attached = false;
    private ViewGroup container;

    public DraggablePopup(Context context) {
        super(context);
        attachToContainer((ViewGroup) ((Activity) getContext()).getWindow().getDecorView());
    }

    public DraggablePopup(Context context, AttributeSet attrs) {
        super(context, attrs);
        attachToContainer((ViewGroup) ((Activity) getContext()).getWindow().getDecorView());
    }

    public DraggablePopup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        attachToContainer((ViewGroup) ((Activity) getContext()).getWindow().getDecorView());
    }

    /**
     * Slides the view one full width to the right while fading it from 1 to 0. Removal waits for
     * onAnimationEnd, so the view stays in the container until the animation has played.
     */
    final void animateDismiss() {
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        translateAnimation.setDuration(200);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(200);

        AnimationSet set = new AnimationSet(true);
        set.addAnimation(translateAnimation);
        set.addAnimation(alphaAnimation);

        set.setDuration(200);

        startAnimation(set);

        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Removes this view from whichever container was last set.
     */
    public void dismiss() {
        attached = false;
        container.removeView(this);
    }

    /**
     * Only stores the container and wires touch handling; it does not add the view to the
     * container.
     */
    protected void attachToContainer(ViewGroup container) {
        this.container = container;
        gestureDetector = new GestureDetector(new SwipeDimissGestureDetector(this));
        touchListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        };

        this.setOnTouchListener(new OnTouchListener() {

            @Override
            @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            public boolean onTouch(View v, MotionEvent ev) {

                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    touchDownTime = System.currentTimeMillis();
                    touchOffsetY = getY() - ev.getRawY();
                    touchOffsetX = getX() - ev.getRawX();
                }
                if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                    // Once the delay has passed, dragging stays on for every later move until the
                    // finger lifts.
                    if (System.currentTimeMillis() - touchDownTime > dragDelay)
                        dragging = true;
                    if (dragging) {
                        // Any other direction value leaves the view in place while the fling
                        // detection still runs.
                        switch (dragDirection) {
                            case 0:
                                // A zero duration makes the view jump straight to the finger with
                                // no easing.
                                animate().y(ev.getRawY() + touchOffsetY).x(ev.getRawX() + touchOffsetX).setDuration(0).start();
                                break;
                            case 1:
                                animate().x(ev.getRawX() + touchOffsetX).setDuration(0).start();
                                break;
                            case 2:
                                animate().y(ev.getRawY() + touchOffsetY).setDuration(0).start();
                                break;
                        }
                    }
                }
                if (ev.getAction() == MotionEvent.ACTION_UP) {
                    dragging = false;
                }
                // The gesture detector sees every event, but its result is ignored. Returning true
                // keeps this view receiving the rest of the gesture.
                touchListener.onTouch(DraggablePopup.this, ev);
                return true;
            }
        });
    }

    /**
     * Changes which parent dismiss removes the view from.
     */
    public void setContainer(ViewGroup container) {
        this.container = container;
    }
}
