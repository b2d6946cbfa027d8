/*
 * Draws its whole area as one filled green bar. onMeasure takes the width from the parent's spec,
 * and the height from an exact spec or else 3 dp. setLayoutWidth records the layout width on its
 * first call, so reset can put that width back after the bar has been animated.
 */
package com.selnotro.atwork.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.selnotro.atwork.infrastructure.utils.DensityUtils;

/**
 * Thin progress line. Unless its width is fixed it spans the room its parent gives; an animator
 * shrinks it through the "layoutWidth" property, and reset gives it back its first width.
 */
public class LineView extends View {

    private final Paint mPaint = new Paint();

    /**
     * Set on the first setLayoutWidth call; until then reset does nothing, so it never writes a
     * width that was not recorded.
     */
    private boolean mWidthSaved = false;

    /**
     * The layout params width before any animation, which may also be MATCH_PARENT or
     * WRAP_CONTENT.
     */
    private int mOriginWidth;

    public LineView(Context context) {
        super(context);
        init();
    }

    public LineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.parseColor("#FF4CAF50"));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec size is used whatever the mode, so under AT_MOST the bar takes all the room
        // offered.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // An exact height is kept; otherwise the bar is 3 dp tall.
        int height = MeasureSpec.EXACTLY == MeasureSpec.getMode(heightMeasureSpec)
                ? MeasureSpec.getSize(heightMeasureSpec) : DensityUtils.dip2px(getContext(), 3);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
    }

    /**
     * Setter of the animated "layoutWidth" property, in px.
     */
    public void setLayoutWidth(int width) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // Without layout params the call is ignored and no width is recorded.
        if (null == params) {
            return;
        }
        if (!mWidthSaved) {
            mOriginWidth = params.width;
            mWidthSaved = true;
        }
        params.width = width;
        setLayoutParams(params);
    }

    public void reset() {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (null != params && mWidthSaved) {
            params.width = mOriginWidth;
            setLayoutParams(params);
        }
    }
}
