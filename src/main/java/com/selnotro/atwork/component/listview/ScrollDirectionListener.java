/*
 * Turns list scroll callbacks into onScrollUp and onScrollDown calls for a subclass by tracking
 * the first visible item's index and the top offset of the first child between callbacks.
 * setListView must be called for offsets to be read; without it every offset is 0, and only
 * changes of the first visible index report a direction.
 */
package com.selnotro.atwork.component.listview;

import android.support.annotation.NonNull;
import android.widget.AbsListView;

public abstract class ScrollDirectionListener implements AbsListView.OnScrollListener {

    private int scrollThreshold;
    private int lastFirstVisibleItem;
    private int lastChildTop;

    private AbsListView listView;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // do nothing
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount == 0) {
            return;
        }
        // While the first item stays the same, the threshold is checked only against the move
        // since the last callback: top 0 then -30 with threshold 20 gives a difference of 30, so
        // onScrollUp fires.
        if (isSameFirstVisibleItem(firstVisibleItem)) {
            int firstChildTop = getFirstChildTop();
            boolean scrollBeyondThreshold = Math.abs(lastChildTop - firstChildTop) > scrollThreshold;
            if (scrollBeyondThreshold) {
                if (lastChildTop > firstChildTop) {
                    onScrollUp();
                } else {
                    onScrollDown();
                }
            }
            lastChildTop = firstChildTop;
        } else {
            if (firstVisibleItem > lastFirstVisibleItem) {
                onScrollUp();
            } else {
                onScrollDown();
            }
            lastChildTop = getFirstChildTop();
            lastFirstVisibleItem = firstVisibleItem;
        }
    }

    public void setScrollThreshold(int scrollThreshold) {
        this.scrollThreshold = scrollThreshold;
    }

    public void setListView(@NonNull AbsListView listView) {
        this.listView = listView;
    }

    private boolean isSameFirstVisibleItem(int firstVisibleItem) {
        return firstVisibleItem == lastFirstVisibleItem;
    }

    private int getFirstChildTop() {
        return listView != null && listView.getChildAt(0) != null ? listView.getChildAt(0).getTop() : 0;
    }

    public abstract void onScrollUp();

    public abstract void onScrollDown();
}
