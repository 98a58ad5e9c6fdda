/*
 * Keeps a header view over a RecyclerView and moves it with the list's scrolling. setupAlignment
 * wraps the list and this header in a new FrameLayout placed where the list was. setupHeader
 * shifts the header by the total scroll and, once the header has a height, adds an item decoration
 * that reserves that much room at the first row. Touches on the header are offered to the list,
 * with Y corrected for the scroll since the gesture began.
 */
package garvevex.human.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * A Header that is displayed above a RecyclerView.
 */
public class RecyclerViewHeader extends RelativeLayout {

    private RecyclerView recyclerView;
    /**
     * Sum of every vertical scroll delta the list has reported. The header is translated by its
     * negative.
     */
    int scrollY;
    private boolean intercepting;
    private int touchStartOffset;
    /**
     * When true, the header sits at the bottom and the decoration pads the bottom of first-row
     * items instead of the top.
     */
    boolean alignBottom;

    /**
     * When true, setupAlignment leaves the layout untouched, and the reserved height also counts
     * the header's top and bottom margins.
     */
    boolean includeMargins;

    public RecyclerViewHeader(Context context) {
        super(context);
    }
    public RecyclerViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public RecyclerViewHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void setupAlignment(final RecyclerView recyclerView) {
        if (!includeMargins) {
            FrameLayout.LayoutParams lp;
            final ViewGroup.LayoutParams layoutParams = getLayoutParams();
            final int gravity = (alignBottom ? Gravity.BOTTOM : Gravity.TOP)
                    | Gravity.CENTER_HORIZONTAL;

            if (layoutParams != null) {
                lp = new FrameLayout.LayoutParams(getLayoutParams());
                lp.width = LayoutParams.WRAP_CONTENT;
                lp.height = LayoutParams.WRAP_CONTENT;
                lp.gravity = gravity;
            } else {
                lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT,
                        gravity);
            }
            setLayoutParams(lp);

            FrameLayout frameLayout = new FrameLayout(recyclerView.getContext());
            // The wrapper takes over the list's layout params so it fills the list's former slot,
            // and the list is then set to fill the wrapper.
            frameLayout.setLayoutParams(recyclerView.getLayoutParams());

            final ViewParent parent = recyclerView.getParent();
            if(parent instanceof ViewGroup) {
                final ViewGroup parentViewGroup = (ViewGroup) parent;
                final int i = parentViewGroup.indexOfChild(recyclerView);
                // The list must leave its parent before the wrapper can take it. The wrapper goes
                // in at the same index, which keeps sibling order. The header is added after the
                // list, so FrameLayout draws it on top.
                parentViewGroup.removeViewAt(i);

                recyclerView.setLayoutParams(
                        new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

                frameLayout.addView(recyclerView);
                frameLayout.addView(this);
                parentViewGroup.addView(frameLayout, i);
            }
        }
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private void setupHeader(final RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollY += dy;
                setTranslationY(-scrollY);
            }
        });

        // add the item decoration once the header has been measured
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                final int height = getHeight();
                // Layout passes before the header is measured report zero height and are skipped.
                // The listener removes itself only after the first non-zero height, so the
                // decoration is added once.
                if (height > 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    int headerHeight = height;

                    if (includeMargins) {
                        final ViewGroup.MarginLayoutParams layoutParams =
                                (ViewGroup.MarginLayoutParams) getLayoutParams();
                        headerHeight += layoutParams.topMargin;
                        headerHeight += layoutParams.bottomMargin;
                    }

                    recyclerView.addItemDecoration(new HeaderItemDecoration(
                            RecyclerViewHeader.this, recyclerView.getLayoutManager(), headerHeight), 0);
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (recyclerView != null) {
            // The list decides whether the gesture is its own, and the result is kept for
            // onTouchEvent.
            intercepting = recyclerView.onInterceptTouchEvent(event);
        }
        if (intercepting && event.getAction() == MotionEvent.ACTION_DOWN) {
            // Records the scroll position at touch-down so later events can be corrected by how
            // far the header has moved since.
            touchStartOffset = scrollY;
        }
        return intercepting || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (intercepting) {
           // Example: touch-down at scrollY 100 and now 130 gives an offset of 30, so a touch at
           // header Y 200 reaches the list as 170. This undoes the header's own upward travel,
           // giving the list steady coordinates.
           int offset = scrollY - touchStartOffset;
            final MotionEvent adjustedEvent = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), event.getX(), event.getY() - offset, event.getMetaState());
            recyclerView.onTouchEvent(adjustedEvent);
            return false;
        } else {
            return super.onTouchEvent(event);
        }
    }

    /**
     * Adds the header's height as spacing to the items in the first row, so the list content
     * starts below the header, or ends above it when aligned to the bottom.
     */
    static class HeaderItemDecoration extends RecyclerView.ItemDecoration {

        final RecyclerViewHeader header;

        private int spanCount;

        private int offset;

        public HeaderItemDecoration(RecyclerViewHeader header, final RecyclerView.LayoutManager layoutManager, int height) {

            this.header = header;

            // Exact class checks are needed because GridLayoutManager extends LinearLayoutManager.
            // Any other manager, including subclasses of these two, leaves spanCount at 0, so no
            // item gets an offset.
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

            // Only layout positions below spanCount form the first row. With 3 spans, positions 0
            // to 2 get the full offset and position 3 gets 0.
            final int offset = (parent.getChildLayoutPosition(view) < spanCount) ? this.offset : 0;

            if (header.alignBottom) {

                outRect.bottom = offset;

            } else {

                outRect.top = offset;

            }

        }

    }
}
