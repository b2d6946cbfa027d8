/*
 * Sets the text paint to fill and stroke with a 0.8 px outline just before each draw, so glyphs
 * look a little heavier while keeping the current typeface.
 */
package com.selnotro.atwork.component.textview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView drawn half-bold: the glyphs get a thin outline stroke instead of a bold typeface.
 */
public class MediumBoldTextView extends TextView {

    /**
     * In pixels, not scaled by screen density.
     */
    private static final float STROKE_WIDTH = 0.8f;

    public MediumBoldTextView(Context context) {
        super(context);
    }

    public MediumBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediumBoldTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = getPaint();
        paint.setStrokeWidth(STROKE_WIDTH);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        super.onDraw(canvas);
    }
}
