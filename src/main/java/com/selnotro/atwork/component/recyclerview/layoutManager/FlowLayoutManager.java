/*
 * Places every adapter item on each layout pass, filling rows left to right and starting a new row
 * when the next item would pass the right padding edge. onLayoutChildren records the total content
 * height and clamps the scroll offset. scrollVerticallyBy then moves all children by a distance
 * kept within those bounds.
 */
package com.selnotro.atwork.component.recyclerview.layoutManager;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays items out left to right and wraps to a new line when the next one doesn't fit (tag
 * clouds). All items are laid out; the list scrolls vertically when they are taller than it.
 */
public class FlowLayoutManager extends RecyclerView.LayoutManager {

    private int mVerticalOffset = 0;

    private int mTotalHeight = 0;

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // All views are scrapped and laid out again from item 0, so every pass rebuilds the whole
        // layout.
        detachAndScrapAttachedViews(recycler);
        if (0 == getItemCount()) {
            mVerticalOffset = 0;
            mTotalHeight = 0;
            return;
        }

        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int x = left;
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getItemCount(); i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int width = getDecoratedMeasuredWidth(child) + params.leftMargin + params.rightMargin;
            int height = getDecoratedMeasuredHeight(child) + params.topMargin + params.bottomMargin;

            // Example: width 300, no padding, three items 120 wide and 40 high. The first two fill
            // x 0 to 240, and the third would end at 360, so it starts row two at y 40, making
            // mTotalHeight 80. The x > left test keeps an over-wide item on the current line when
            // that line is still empty.
            if (x + width > right && x > left) {
                // next line
                x = left;
                y += lineHeight;
                lineHeight = 0;
            }
            // The scroll offset is subtracted so a new layout pass keeps the current scroll
            // position.
            layoutDecorated(child, x + params.leftMargin, y + params.topMargin - mVerticalOffset,
                    x + width - params.rightMargin, y + height - params.bottomMargin - mVerticalOffset);
            x += width;
            lineHeight = Math.max(lineHeight, height);
        }
        mTotalHeight = y + lineHeight + getPaddingBottom();
        // Content shorter than the view clamps the offset to 0: a total of 80 in a view 200 tall
        // gives min(offset, -120), then 0.
        mVerticalOffset = Math.max(0, Math.min(mVerticalOffset, mTotalHeight - getHeight()));
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int maxOffset = Math.max(0, mTotalHeight - getHeight());
        int travel = dy;
        // Example: with offset 50 and maximum 100, a dy of 80 is cut to 50. Returning the distance
        // actually moved tells RecyclerView how much of the scroll was used.
        if (mVerticalOffset + dy < 0) {
            travel = -mVerticalOffset;
        } else if (mVerticalOffset + dy > maxOffset) {
            travel = maxOffset - mVerticalOffset;
        }
        mVerticalOffset += travel;
        offsetChildrenVertical(-travel);
        return travel;
    }
}
