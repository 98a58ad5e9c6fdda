/*
 * A toolbar variant that keeps the white icon set of VerticalToolbarWhite but inflates the
 * horizontal layout instead of the vertical one. Every click handler and the speech playback are
 * inherited unchanged.
 */
package garvevex.machineui.view.widget.toolbar;

import android.content.Context;
import android.util.AttributeSet;

import com.marstranslation.free.R;

public class HorizontalToolbarWhite extends VerticalToolbarWhite {

    public HorizontalToolbarWhite(Context context) {
        super(context);
    }

    public HorizontalToolbarWhite(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalToolbarWhite(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HorizontalToolbarWhite(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void initToolbar() {
        // Same icon ids as the parent's default; only the layout below differs, and it must
        // contain the same view ids that bindViews looks up.
        shareIcon = R.drawable.share_white;
        copyIcon = R.drawable.copy_white;
        favoriteIcon = R.drawable.favorite_white;
        favoriteFilledIcon = R.drawable.favorite_white_filled;
        playIcon = R.drawable.play_white;
        pauseIcon = R.drawable.pause_white;
        hourglassIcon = R.drawable.ic_hourglass_empty_white_48dp;
        inflate(getContext(), R.layout.horizontal_toolbar, this);
        bindViews();
    }
}
