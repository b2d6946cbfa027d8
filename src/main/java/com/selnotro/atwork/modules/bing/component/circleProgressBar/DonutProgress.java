/*
 * Draws a progress ring clamped to 0..100. The paints and the RectF are created once and reused on
 * every onDraw. setProgress and setFinishedStrokeColor only change state and call invalidate.
 * onDraw draws the full grey ring, then the blue finished arc over it.
 */
package com.selnotro.atwork.modules.bing.component.circleProgressBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A ring showing a progress of 0..100: the finished part in the finished stroke colour from the
 * top, clockwise, over the unfinished ring.
 */
public class DonutProgress extends View {

    private static final int MAX = 100;

    private final Paint finishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint unfinishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final RectF bounds = new RectF();

    private int progress = 0;

    public DonutProgress(Context context) {
        this(context, null);
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 3dp in pixels: on a display of density 2 this gives 6px, shared by both paints.
        float strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        finishedPaint.setStyle(Paint.Style.STROKE);
        finishedPaint.setStrokeWidth(strokeWidth);
        finishedPaint.setColor(Color.rgb(66, 145, 241));
        unfinishedPaint.setStyle(Paint.Style.STROKE);
        unfinishedPaint.setStrokeWidth(strokeWidth);
        unfinishedPaint.setColor(Color.rgb(221, 221, 221));
    }

    /**
     * Values outside 0..100 are held at the nearer end.
     */
    public void setProgress(int progress) {
        // 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setFinishedStrokeColor(int color) {
        finishedPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so the bounds are inset by half its width; a 6px stroke
        // gives a 3px inset and the ring's edge is not clipped. A non-square view draws an oval.
        float inset = finishedPaint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // The unfinished ring is drawn first so the finished arc paints over it.
        canvas.drawArc(bounds, 0, 360, false, unfinishedPaint);
        // -90 degrees is the top. The float literal avoids integer division: progress 25 sweeps 90
        // degrees.
        canvas.drawArc(bounds, -90, progress * 360f / MAX, false, finishedPaint);
    }
}
