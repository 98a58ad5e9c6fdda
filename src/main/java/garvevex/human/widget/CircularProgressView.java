/*
 * Stacks a system download icon and a hidden spinner in a FrameLayout; startProgress and
 * stopProgress only toggle the spinner's visibility.
 */
package garvevex.human.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * A download icon with a spinner over it while a download runs.
 */
public class CircularProgressView extends FrameLayout {
    private final ProgressBar spinner;

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ImageView icon = new ImageView(context);
        icon.setImageResource(android.R.drawable.stat_sys_download);
        addView(icon, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        spinner = new ProgressBar(context);
        // Hidden until startProgress is called.
        spinner.setVisibility(GONE);
        // Added after the icon, so the FrameLayout draws the spinner on top; both fill the view.
        addView(spinner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void startProgress() {
        spinner.setVisibility(VISIBLE);
    }

    public void stopProgress() {
        spinner.setVisibility(GONE);
    }
}
