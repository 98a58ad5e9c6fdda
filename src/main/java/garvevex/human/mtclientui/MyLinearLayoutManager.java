/*
 * Lays out a RecyclerView in a line and reports a measured size built from the item views
 * themselves. onMeasure gets each counted child through the private measureChild helper, which
 * writes the child's size plus margins into a shared two-element array. It then sums along the
 * orientation axis and takes the cross-axis size from the first item.
 */
package garvevex.human.mtclientui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class MyLinearLayoutManager extends LinearLayoutManager {

    /**
     * Reused scratch buffer filled by measureChild: index 0 holds width plus horizontal margins,
     * index 1 holds height plus vertical margins.
     */
    private int[] measuredSizes = new int[2];

    public MyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * Fetches the view from the recycler, measures it against the parent spec minus this manager's
     * padding using its own layout params, records size plus margins, and hands the view back to
     * the recycler. If the view is null, the array keeps the previous child's values.
     */
    private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] measuredDimension) {

        View child = recycler.getViewForPosition(position);
        if (child != null) {
            RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) child.getLayoutParams();

            child.measure(ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight(), p.width),
                    ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom(), p.height));

            measuredDimension[0] = child.getMeasuredWidth() + p.leftMargin + p.rightMargin;
            measuredDimension[1] = child.getMeasuredHeight() + p.bottomMargin + p.topMargin;
            recycler.recycleView(child);
        }
    }

    // Sizes the list to its content, leaving out the last three items; an exact spec wins.
    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int width = 0;
        int height = 0;
        final int widthMode = View.MeasureSpec.getMode(widthSpec);
        final int heightMode = View.MeasureSpec.getMode(heightSpec);

        final int widthSize = View.MeasureSpec.getSize(widthSpec);
        final int heightSize = View.MeasureSpec.getSize(heightSpec);

        // With fewer than three items the count is zero or negative, so the loop never runs and
        // the content size stays 0 by 0. With 5 items, only positions 0 and 1 are measured.
        int itemCount = getItemCount()-3;

        for (int i = 0; i < itemCount; i++) {

            measureChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), measuredSizes);

            // Example, vertical: children 40 and 60 high give height 100, and the width comes from
            // item 0 alone.
            if (getOrientation() == HORIZONTAL) {
                width += measuredSizes[0];
                if (i == 0) {
                    height = measuredSizes[1];
                }
            } else {
                height += measuredSizes[1];
                if (i == 0) {
                    width = measuredSizes[0];
                }
            }

        }

        // Only EXACTLY replaces the summed value; under AT_MOST and UNSPECIFIED the content size
        // is kept and is not limited to widthSize.
        switch (widthMode) {
            case View.MeasureSpec.EXACTLY:
                width = widthSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }

        switch (heightMode) {
            case View.MeasureSpec.EXACTLY:
                height = heightSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }

        setMeasuredDimension(width, height);
    }
}
