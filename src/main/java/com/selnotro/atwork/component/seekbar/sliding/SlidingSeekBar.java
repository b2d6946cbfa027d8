package com.selnotro.atwork.component.seekbar.sliding;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.selnotro.atwork.component.seekbar.BaseSeekBar;

/**
 * Seek bar with one thumb: both indices move together, so the listener gets the same value twice.
 */
public class SlidingSeekBar extends BaseSeekBar {

    public SlidingSeekBar(Context context) {
        super(context);
    }

    public SlidingSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void moveThumb(int tick) {
        changeIndices(tick, tick);
    }

    @Override
    protected void drawThumbs(Canvas canvas, float centerY) {
        canvas.drawCircle(tickX(mLeftIndex), centerY, mThumbRadius, mThumbPaint);
    }
}
