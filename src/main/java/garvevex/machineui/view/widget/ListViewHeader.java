/*
 * A plain LinearLayout subclass with the three standard view constructors, so it can be named in
 * layouts; it adds no behavior of its own.
 */
package garvevex.machineui.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ListViewHeader extends LinearLayout {
    public ListViewHeader(Context context) {
        super(context);
    }

    public ListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
