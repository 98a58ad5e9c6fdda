/*
 * A toolbar variant that reuses all of VerticalToolbarWhite's button wiring and playback logic,
 * and changes only the icon set and the layout. Its initToolbar override runs from the parent
 * constructor, before this class's own constructor bodies, so it may touch only inherited fields.
 */
package garvevex.machineui.view.widget.toolbar;

import android.content.Context;
import android.util.AttributeSet;

import com.marstranslation.free.R;

public class HorizontalToolbarBlack extends VerticalToolbarWhite {

    public HorizontalToolbarBlack(Context context) {
        super(context);
    }

    public HorizontalToolbarBlack(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalToolbarBlack(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HorizontalToolbarBlack(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void initToolbar() {
        // Dark drawables plus the horizontal layout; inflate and bindViews must run here because
        // initialize in the parent uses the bound buttons right after this returns.
        shareIcon = R.drawable.share_black;
        copyIcon = R.drawable.copy_black;
        favoriteIcon = R.drawable.favorite_black;
        favoriteFilledIcon = R.drawable.favorite_black_filled;
        playIcon = R.drawable.play_black;
        pauseIcon = R.drawable.pause_black;
        hourglassIcon = R.drawable.ic_hourglass_full_black_48dp;
        inflate(getContext(), R.layout.horizontal_toolbar, this);
        bindViews();
    }
}
