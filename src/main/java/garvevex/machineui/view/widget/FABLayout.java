/*
 * A FrameLayout that holds one floating button, pinned bottom-right with 30 dp margins at 40×40 dp
 * and hidden at first, plus a reference to a ListView. The public expanded and clickable flags are
 * only stored here.
 */
package garvevex.machineui.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import garvevex.machineui.util.Utils;

public class FABLayout extends FrameLayout {

    public boolean expanded = false;
    public boolean clickable = true;
    public ListView listView;
    View fabView;

    public FABLayout(Context context) {
        super(context);
        init();
    }

    public FABLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FABLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

    }

    /**
     * addView comes first because it gives the view FrameLayout parameters, which are then changed
     * in place. Calling this again adds another view.
     */
    public void setView(View view, ListView listView) {
        fabView = view;
        addView(fabView);
        LayoutParams layoutParams = (LayoutParams) fabView.getLayoutParams();
        layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        layoutParams.bottomMargin = Utils.dpToPx(30);
        layoutParams.rightMargin = Utils.dpToPx(30);
        layoutParams.height = Utils.dpToPx(40);
        layoutParams.width = Utils.dpToPx(40);
        fabView.setVisibility(GONE);
        this.listView = listView;
    }

}
