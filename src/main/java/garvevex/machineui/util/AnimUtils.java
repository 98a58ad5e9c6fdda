/*
 * Fades views in or out with an alpha animation and ends them as VISIBLE or GONE. fadeView acts
 * only when fading in a GONE view or fading out a VISIBLE one, so an INVISIBLE view is left alone
 * in both directions. A zero duration switches visibility at once without animating. fadeIn and
 * fadeOut use 200 ms.
 */
package garvevex.machineui.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class AnimUtils {
    public static void fadeIn(final View theView) {
        fadeView(theView, true, 200L);
    }

    public static void fadeOut(final View theView) {
        fadeView(theView, false, 200L);
    }

    /*
     * Fade a view in/out
     */
    public static void fadeView(final View theView, final boolean in, long duration) {
        // Skips calls that would change nothing, such as fading in a view that is already VISIBLE.
        if (theView.getVisibility() == View.GONE && in ||
                theView.getVisibility() == View.VISIBLE && !in) {

            if (duration == 0) {
                theView.setVisibility(in ? View.VISIBLE : View.GONE);
            } else {
                final AlphaAnimation alpha = in ? new AlphaAnimation(0, 1) : new AlphaAnimation(1, 0);
                alpha.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationEnd(Animation animation) {
                        theView.setVisibility(in ? View.VISIBLE : View.GONE);
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    // The view is made VISIBLE at start so a GONE view can draw while it fades in;
                    // the end callback then sets the final visibility.
                    public void onAnimationStart(Animation animation) {
                        theView.setVisibility(View.VISIBLE);
                    }
                });
                alpha.setDuration(duration);
                // Started through the view's message queue rather than directly from this call.
                theView.post(new Runnable() {
                    @Override
                    public void run() {
                        theView.startAnimation(alpha);
                    }
                });
            }
        }
    }
}
