/*
 * An app bar behavior that corrects a nested fling's direction using the last pre-scroll and, for
 * RecyclerView targets, decides whether an upward fling counts as consumed. onNestedPreScroll
 * records the direction and onNestedFling reads it, so each fling takes the sign of the most
 * recent drag.
 */
package garvevex.common.widget;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public final class FlingBehavior extends AppBarLayout.Behavior
{

    /**
     * True when the last pre-scroll had dy > 0.
     */
    private boolean scrollingDown;

    public FlingBehavior()
    {
    }

    public FlingBehavior(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, float velocityX, float velocityY, boolean consumed)
    {
        // Forces the sign to match the last drag: a velocityY of 500 after dy -10 becomes -500.
        if (velocityY > 0.0F && !scrollingDown || velocityY < 0.0F && scrollingDown)
        {
            velocityY *= -1F;
        }
        if ((target instanceof RecyclerView) && velocityY < 0.0F)
        {
            RecyclerView recyclerview = (RecyclerView)target;
            // The first attached child's position decides the flag: an upward fling counts as
            // consumed when the top visible item is at adapter position 4 or beyond, and as
            // unconsumed nearer the top.
            if (recyclerview.getChildAdapterPosition(recyclerview.getChildAt(0)) > 3)
            {
                consumed = true;
            } else
            {
                consumed = false;
            }
        }
        // The horizontal velocity passes through unchanged.
        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed)
    {
        // The base handling runs before the direction is recorded.
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
        boolean flag;
        if (dy > 0)
        {
            flag = true;
        } else
        {
            flag = false;
        }
        scrollingDown = flag;
    }
}
