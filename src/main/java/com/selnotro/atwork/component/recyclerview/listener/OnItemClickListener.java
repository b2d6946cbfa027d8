/*
 * Turns raw touches on a RecyclerView into item clicks. A GestureDetector watches each event that
 * passes through onInterceptTouchEvent. On a single tap, TapListener finds the child under the
 * finger, converts its layout position to a data index and calls onSimpleItemClick.
 */
package com.selnotro.atwork.component.recyclerview.listener;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.selnotro.atwork.component.recyclerview.BaseQuickAdapter;

/**
 * Item touch listener of a RecyclerView shown by a BaseQuickAdapter: a tap on a data row (not the
 * header or loading row) calls onSimpleItemClick with the row's data position.
 */
public abstract class OnItemClickListener implements RecyclerView.OnItemTouchListener {

    private GestureDetector mGestureDetector;

    private RecyclerView mRecyclerView;

    public abstract void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position);

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // The detector is built on first use and rebuilt when events come from another
        // RecyclerView, so taps are resolved against the one that sent them.
        if (null == mGestureDetector || mRecyclerView != rv) {
            mRecyclerView = rv;
            mGestureDetector = new GestureDetector(rv.getContext(), new TapListener());
        }
        mGestureDetector.onTouchEvent(e);
        // Returning false never takes the event away from the RecyclerView, so scrolling and child
        // clicks keep working.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        mGestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    private class TapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            View child = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
            if (null == child || !(mRecyclerView.getAdapter() instanceof BaseQuickAdapter)) {
                return false;
            }
            BaseQuickAdapter adapter = (BaseQuickAdapter) mRecyclerView.getAdapter();
            // Subtracting the header row and checking the range drops taps on the header and
            // loading rows.
            int position = mRecyclerView.getChildLayoutPosition(child) - adapter.getHeaderLayoutCount();
            if (0 <= position && position < adapter.getData().size()) {
                onSimpleItemClick(adapter, child, position);
                return true;
            }
            return false;
        }
    }
}
