/*
 * GridView that measures to the full height of all its rows and can draw divider lines over its
 * cells after they are drawn.
 */
package com.selnotro.atwork.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.selnotro.atwork.R;

/**
 * GridView shown at full height (inside pagers and lists). With lines on, a 1px line is drawn
 * under every cell and right of every cell but the last of a row.
 */
public class AtWorkGridView extends GridView {

    private boolean mShowLine;

    private Paint mLinePaint;

    public AtWorkGridView(Context context) {
        this(context, false);
    }

    public AtWorkGridView(Context context, boolean showLine) {
        super(context);
        init(showLine);
    }

    public AtWorkGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(false);
    }

    private void init(boolean showLine) {
        mShowLine = showLine;
        mLinePaint = new Paint();
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(1);
        mLinePaint.setColor(getResources().getColor(R.color.component_divider));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST spec with a very large size lets GridView measure every row instead of a
        // scrolling window; the shift by 2 keeps the size clear of the top two bits, which hold
        // the spec's mode.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Nothing is drawn with lines off, or while no cell has been laid out.
        if (!mShowLine || 0 == getChildCount()) {
            return;
        }
        // Keeps the column count at 1 or more, so the modulo below cannot divide by zero.
        int columns = Math.max(1, getNumColumns());
        for (int i = 0; i < getChildCount(); i++) {
            View cell = getChildAt(i);
            canvas.drawLine(cell.getLeft(), cell.getBottom(), cell.getRight(), cell.getBottom(), mLinePaint);
            // With 3 columns, children 2 and 5 end their rows ((i + 1) % 3 == 0), so they get no
            // right-hand line.
            if ((i + 1) % columns != 0) {
                canvas.drawLine(cell.getRight(), cell.getTop(), cell.getRight(), cell.getBottom(), mLinePaint);
            }
        }
    }
}
