package garvevex.common.widget;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Makes fling direction follow the last nested pre-scroll. Upward flings on a RecyclerView are
 * marked consumed once the list is past its fourth item.
 */
public final class FlingBehavior extends AppBarLayout.Behavior
{

    private boolean scrollingDown;

    public FlingBehavior()
    {
    }

    public FlingBehavior(Context context, AttributeSet attributeset)
    {
        super(context, attributeset);
    }

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorlayout, AppBarLayout appbarlayout, View view, float f, float f1, boolean flag)
    {
        // The sign is forced to match the last pre-scroll: positive after scrolling down, negative
        // otherwise. Zero stays zero.
        if (f1 > 0.0F && !scrollingDown || f1 < 0.0F && scrollingDown)
        {
            f1 *= -1F;
        }
        if ((view instanceof RecyclerView) && f1 < 0.0F)
        {
            RecyclerView recyclerview = (RecyclerView)view;
            // The first visible child's adapter position must be 4 or more for the fling to count
            // as consumed by the list.
            if (recyclerview.getChildAdapterPosition(recyclerview.getChildAt(0)) > 3)
            {
                flag = true;
            } else
            {
                flag = false;
            }
        }
        // The horizontal velocity f passes through unchanged.
        return super.onNestedFling(coordinatorlayout, appbarlayout, view, f, f1, flag);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorlayout, AppBarLayout appbarlayout, View view, int i, int j, int ai[])
    {
        super.onNestedPreScroll(coordinatorlayout, appbarlayout, view, i, j, ai);
        boolean flag;
        // Positive dy means scrolling down. Zero counts as not down.
        if (j > 0)
        {
            flag = true;
        } else
        {
            flag = false;
        }
        scrollingDown = flag;
    }
}
