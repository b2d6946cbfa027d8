package com.selnotro.atwork.modules.group.component;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list laid out in one row that scrolls sideways, used for the strip of chosen contacts' heads.
 * Every adapter row is built on each layout (the strip holds few rows); a drag scrolls it and a
 * tap on a row reaches the item click listener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;

    /** Horizontal scroll position in pixels, 0 = first row at the left edge. */
    private int offsetX = 0;

    /** Width of all rows together, known after the last layout. */
    private int contentWidth = 0;

    private boolean scrollToEnd = false;

    /** A row's own clickable part took the current touch; the strip then reports no tap. */
    private boolean childTookTouch = false;

    private final GestureDetector gestureDetector;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            offsetX = 0;
            requestLayout();
            invalidate();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                scrollByOffset((int) distanceX);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return !childTookTouch && performTapAt((int) e.getX(), (int) e.getY());
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataObserver);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        offsetX = 0;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    /**
     * Scrolls to the last row at the next layout, so a newly added head is in sight.
     */
    public void setLastSection() {
        scrollToEnd = true;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        removeAllViewsInLayout();
        if (adapter == null) {
            contentWidth = 0;
            return;
        }
        int height = bottom - top;
        int x = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View child = adapter.getView(i, null, this);
            LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            addViewInLayout(child, -1, params, true);
            int widthSpec = params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(widthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
            x += child.getMeasuredWidth();
        }
        contentWidth = x;
        if (scrollToEnd) {
            offsetX = maxOffset();
            scrollToEnd = false;
        }
        offsetX = Math.max(0, Math.min(offsetX, maxOffset()));
        positionChildren();
    }

    private int maxOffset() {
        return Math.max(0, contentWidth - getWidth());
    }

    private void positionChildren() {
        int x = -offsetX;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            int childTop = (getHeight() - childHeight) / 2;
            child.layout(x, childTop, x + childWidth, childTop + childHeight);
            x += childWidth;
        }
    }

    void scrollByOffset(int dx) {
        int newOffset = Math.max(0, Math.min(offsetX + dx, maxOffset()));
        if (newOffset != offsetX) {
            offsetX = newOffset;
            positionChildren();
            invalidate();
        }
    }

    boolean performTapAt(int x, int y) {
        Rect rect = new Rect();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.getHitRect(rect);
            if (rect.contains(x, y)) {
                if (getOnItemClickListener() != null) {
                    getOnItemClickListener().onItemClick(this, child, i, adapter.getItemId(i));
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Rows keep their own clickable parts (a remove button); the strip still scrolls and
        // reports taps on the rest.
        boolean handled = super.dispatchTouchEvent(ev);
        if (MotionEvent.ACTION_DOWN == ev.getActionMasked()) {
            childTookTouch = handled;
        }
        handled |= gestureDetector.onTouchEvent(ev);
        return handled;
    }
}
