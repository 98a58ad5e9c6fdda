/*
 * Swaps this layout's children for a single generated state panel and back. Each state call hides
 * every child except the panel and those in skipIds, then rebuilds the panel from scratch, so only
 * the latest state's views are ever shown. The panel is created on the first state call and reused
 * after that. showContent makes the children visible again and hides the panel.
 */
package garvevex.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A layout that shows either its content or one of three states in its place: loading, empty and
 * error. Children whose ids are in skipIds stay visible in every state.
 */
public class ProgressActivity extends RelativeLayout {
    /**
     * Null until the first state call creates it, which is why showContent checks it before hiding
     * it.
     */
    private LinearLayout stateView;

    public ProgressActivity(Context context) {
        super(context);
    }

    public ProgressActivity(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Passing null for skipIds means no exceptions: every child other than the panel is made
     * visible.
     */
    public void showContent() {
        setContentVisible(true, null);
        if (stateView != null) {
            stateView.setVisibility(GONE);
        }
    }

    /**
     * showState has just cleared the panel, so repeated calls still show one spinner, not several.
     */
    public void showLoading(List<Integer> skipIds) {
        LinearLayout state = showState(skipIds);
        state.addView(new ProgressBar(getContext()));
    }

    public void showEmpty(Drawable icon, String title, String description, List<Integer> skipIds) {
        LinearLayout state = showState(skipIds);
        addTexts(state, icon, title, description);
    }

    /**
     * The button is added after the icon and texts, so it sits at the bottom of the centred
     * column.
     */
    public void showError(Drawable icon, String title, String message, String buttonText,
                          View.OnClickListener listener, List<Integer> skipIds) {
        LinearLayout state = showState(skipIds);
        addTexts(state, icon, title, message);
        Button button = new Button(getContext());
        button.setText(buttonText);
        button.setOnClickListener(listener);
        state.addView(button);
    }

    /**
     * Content is hidden before the panel is shown. The panel is added full-size so it fills the
     * layout, and it is emptied each time so views from an earlier state do not pile up.
     */
    private LinearLayout showState(List<Integer> skipIds) {
        setContentVisible(false, skipIds);
        if (stateView == null) {
            stateView = new LinearLayout(getContext());
            stateView.setOrientation(LinearLayout.VERTICAL);
            stateView.setGravity(Gravity.CENTER);
            addView(stateView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        stateView.removeAllViews();
        stateView.setVisibility(VISIBLE);
        return stateView;
    }

    /**
     * The panel itself is skipped so that hiding content never hides it. Children whose ids are in
     * skipIds keep whatever visibility they already had.
     */
    private void setContentVisible(boolean visible, List<Integer> skipIds) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != stateView && (skipIds == null || !skipIds.contains(child.getId()))) {
                child.setVisibility(visible ? VISIBLE : GONE);
            }
        }
    }

    /**
     * The icon is optional, but the title and text views are always added.
     */
    private void addTexts(LinearLayout state, Drawable icon, String title, String text) {
        if (icon != null) {
            ImageView image = new ImageView(getContext());
            image.setImageDrawable(icon);
            state.addView(image, new LinearLayout.LayoutParams(dp(64), dp(64)));
        }
        TextView titleView = new TextView(getContext());
        titleView.setText(title);
        titleView.setTextSize(18);
        titleView.setGravity(Gravity.CENTER);
        state.addView(titleView);
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        state.addView(textView);
    }

    /**
     * Converts dp to pixels by screen density, truncating the result; for example, 64 dp at
     * density 2.625 gives 168 px.
     */
    private int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }
}
