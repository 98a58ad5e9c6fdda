package garvevex.human.widget;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * Reserves the header's height above every item in the first row, or below it when alignBottom is
 * set, so items start clear of the header.
 */
class RecyclerViewHeader$HeaderItemDecoration extends RecyclerView.ItemDecoration {

    final RecyclerViewHeader header;

    private int spanCount;

    private int offset;

    public RecyclerViewHeader$HeaderItemDecoration(RecyclerViewHeader header, final RecyclerView.LayoutManager layoutManager, int height) {

        this.header = header;

        // The class must match exactly. Subclasses of LinearLayoutManager or GridLayoutManager
        // match neither branch and leave spanCount 0, so no item gets the offset.
        if (layoutManager.getClass() == LinearLayoutManager.class) {

            spanCount = 1;

        }

        else if (layoutManager.getClass() == GridLayoutManager.class) {

            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();

        }

        else if (layoutManager instanceof StaggeredGridLayoutManager) {

            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();

        }

        this.offset = height;

    }

    @Override

    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        super.getItemOffsets(outRect, view, parent, state);

        // Positions below spanCount form the first row. Example: with 3 spans, items 0–2 get the
        // offset and item 3 gets 0.
        final int offset = (parent.getChildLayoutPosition(view) < spanCount) ? this.offset : 0;

        if (header.alignBottom) {

            outRect.bottom = offset;

        } else {

            outRect.top = offset;

        }

    }

}
