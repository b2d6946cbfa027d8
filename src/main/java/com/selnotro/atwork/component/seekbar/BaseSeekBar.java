/*
 * Draws a horizontal track with mTickCount evenly spaced ticks and two round thumbs, each sitting
 * on a tick index. setThumbIndices sets the indices from code, clips and orders them, and redraws
 * without telling the listener. Touches go through onTouchEvent, which picks the thumb nearer the
 * touched tick on ACTION_DOWN, then sends down, move and up through moveThumb to changeIndices.
 * changeIndices stores a touch-driven change, redraws and notifies. Tick positions come from the
 * current width and padding, inset by the thumb radius so a thumb on an end tick stays inside the
 * view.
 */
package com.selnotro.atwork.component.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selnotro.atwork.component.seekbar.sliding.listener.SlidingChangeListener;
import com.selnotro.atwork.infrastructure.utils.DensityUtils;

/**
 * Horizontal bar with evenly spaced ticks and two thumbs that stop on ticks (left index never
 * above right index). A touch moves the nearer thumb to the tick under the finger; the listener is
 * told whenever an index changes.
 */
public class BaseSeekBar extends View {

    /**
     * Ticks of the bar (the text size setting's six levels).
     */
    protected int mTickCount = 6;

    /**
     * Tick index of the left thumb, from 0 to mTickCount - 1, and kept at or below mRightIndex by
     * setThumbIndices and moveThumb.
     */
    protected int mLeftIndex = 0;

    protected int mRightIndex = 0;

    protected final Paint mBarPaint = new Paint();

    protected final Paint mThumbPaint = new Paint();

    /**
     * Set in init in pixels; it also insets both ends of the track so a thumb on an end tick is
     * not clipped.
     */
    protected float mThumbRadius;

    private SlidingChangeListener mListener;

    /**
     * The thumb the current gesture drags; it is chosen on ACTION_DOWN and kept for the moves and
     * the up that follow.
     */
    private boolean mMovingLeft = true;

    public BaseSeekBar(Context context) {
        super(context);
        init(context);
    }

    public BaseSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mBarPaint.setAntiAlias(true);
        mBarPaint.setColor(Color.parseColor("#FFBDBDBD"));
        // Widths are given in dp and converted to pixels so they look alike on any screen density.
        mBarPaint.setStrokeWidth(DensityUtils.dip2px(context, 2));
        mThumbPaint.setAntiAlias(true);
        mThumbPaint.setColor(Color.parseColor("#FF1E88E5"));
        mThumbRadius = DensityUtils.dip2px(context, 10);
    }

    /**
     * Out-of-range indices are clipped to the ticks; the left index is kept at or below the right.
     */
    public void setThumbIndices(int leftIndex, int rightIndex) {
        // Clips first, then swaps, so (7, -1) with six ticks becomes (5, 0) and then (0, 5).
        int left = clip(leftIndex);
        int right = clip(rightIndex);
        if (left > right) {
            int swap = left;
            left = right;
            right = swap;
        }
        mLeftIndex = left;
        mRightIndex = right;
        // Redraws without calling the listener; only touch-driven changes notify it.
        invalidate();
    }

    public void setOnRangeBarChangeListener(SlidingChangeListener listener) {
        mListener = listener;
    }

    protected int clip(int index) {
        return Math.max(0, Math.min(mTickCount - 1, index));
    }

    protected float barLeft() {
        return getPaddingLeft() + mThumbRadius;
    }

    protected float barRight() {
        return getWidth() - getPaddingRight() - mThumbRadius;
    }

    protected float tickX(int index) {
        // With one tick or none, the division below would be by zero, so every tick sits at the
        // left end.
        if (mTickCount < 2) {
            return barLeft();
        }
        // With padding 0, width 220 and radius 10, the bar runs from 10 to 210, so with six ticks
        // index 2 lands at 10 + 200 * 2 / 5 = 90.
        return barLeft() + (barRight() - barLeft()) * index / (mTickCount - 1);
    }

    protected int nearestTick(float x) {
        // Also covers a view not laid out yet, where width 0 would make the step zero or negative.
        if (mTickCount < 2 || barRight() <= barLeft()) {
            return 0;
        }
        float step = (barRight() - barLeft()) / (mTickCount - 1);
        // Rounds to the closest tick and clips touches past the ends; on the 10..210 bar with step
        // 40, x = 125 gives (125 - 10) / 40 = 2.875, so tick 3.
        return clip(Math.round((x - barLeft()) / step));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        canvas.drawLine(barLeft(), centerY, barRight(), centerY, mBarPaint);
        float tickHalf = mThumbRadius / 2;
        for (int i = 0; i < mTickCount; i++) {
            float x = tickX(i);
            canvas.drawLine(x, centerY - tickHalf, x, centerY + tickHalf, mBarPaint);
        }
        drawThumbs(canvas, centerY);
    }

    protected void drawThumbs(Canvas canvas, float centerY) {
        canvas.drawCircle(tickX(mLeftIndex), centerY, mThumbRadius, mThumbPaint);
        canvas.drawCircle(tickX(mRightIndex), centerY, mThumbRadius, mThumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int tick = nearestTick(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the gesture while a thumb is dragged;
                // it is released again on up or cancel.
                getParent().requestDisallowInterceptTouchEvent(true);
                int leftDistance = Math.abs(tick - mLeftIndex);
                int rightDistance = Math.abs(tick - mRightIndex);
                // A tie happens when both thumbs share a tick or the touch is midway; a touch at
                // or left of the left thumb then moves the left one, otherwise the right. With
                // both thumbs on 2 and a touch on 4, the distances tie and 4 > 2, so the right
                // thumb moves.
                mMovingLeft = leftDistance < rightDistance
                        || (leftDistance == rightDistance && tick <= mLeftIndex);
                moveThumb(tick);
                return true;

            case MotionEvent.ACTION_MOVE:
                moveThumb(tick);
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                // The lift position is applied too, so lifting on a new tick still reports it.
                moveThumb(tick);
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Moves the thumb picked on touch down; a thumb does not pass the other one.
     */
    protected void moveThumb(int tick) {
        int left = mLeftIndex;
        int right = mRightIndex;
        if (mMovingLeft) {
            // Stops at the other thumb: with thumbs on 1 and 3, dragging the left one to 5 leaves
            // it on 3.
            left = Math.min(tick, right);
        } else {
            right = Math.max(tick, left);
        }
        changeIndices(left, right);
    }

    protected void changeIndices(int left, int right) {
        // Drops the many move events that stay within one tick, so the listener fires only on a
        // real index change.
        if (left == mLeftIndex && right == mRightIndex) {
            return;
        }
        mLeftIndex = left;
        mRightIndex = right;
        invalidate();
        if (null != mListener) {
            mListener.onProgressChanged(this, left, right);
        }
    }
}
