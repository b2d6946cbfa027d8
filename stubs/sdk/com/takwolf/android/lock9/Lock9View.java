/*
 * Stand-in for the Lock9View gesture pattern widget (com.takwolf.android.lock9), which no
 * registry serves. It keeps the names the app calls (the library's obfuscated ones): a 3 x 3 grid
 * of nodes numbered 1..9; a drag through nodes draws a pattern; when the finger lifts, a pattern
 * of at least four nodes is reported to a_2.fI (finished), a shorter one to a_2.io (too short).
 * aoi() shows the pattern as accepted and clears it, aoj() shows it as wrong and clears it,
 * clear() clears it.
 */
package com.takwolf.android.lock9;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class Lock9View extends View {

    /**
     * The pattern callback.
     */
    public interface a_2 {
        /**
         * A pattern of at least four nodes, as the node numbers in drawing order ("1235").
         */
        void fI(String number);

        /**
         * A pattern of fewer than four nodes.
         */
        void io(String number);
    }

    private static final int MIN_NODES = 4;

    private final List<Integer> pattern = new ArrayList<>();

    private final Paint nodePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private a_2 callBack;

    private float touchX = -1;

    private float touchY = -1;

    private int lineColor = Color.rgb(0x1E, 0x88, 0xE5);

    public Lock9View(Context context) {
        super(context);
        init();
    }

    public Lock9View(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        nodePaint.setStyle(Paint.Style.STROKE);
        nodePaint.setStrokeWidth(4);
        linePaint.setStrokeWidth(8);
        applyColor(lineColor);
    }

    public void setCallBack(a_2 callBack) {
        this.callBack = callBack;
    }

    /**
     * Accepted: the pattern is cleared.
     */
    public void aoi() {
        applyColor(lineColor);
        clear();
    }

    /**
     * Wrong: the pattern is cleared, and the next one is drawn in the normal colour again.
     */
    public void aoj() {
        applyColor(Color.RED);
        clear();
        applyColor(lineColor);
    }

    public void clear() {
        pattern.clear();
        touchX = -1;
        touchY = -1;
        invalidate();
    }

    private void applyColor(int color) {
        nodePaint.setColor(color);
        linePaint.setColor(color);
    }

    private float cellWidth() {
        return getWidth() / 3f;
    }

    private float cellHeight() {
        return getHeight() / 3f;
    }

    /**
     * The node (1..9) under the point, or 0 when the point is off the nodes' circles.
     */
    private int nodeAt(float x, float y) {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return 0;
        }
        int column = (int) (x / cellWidth());
        int row = (int) (y / cellHeight());
        if (column < 0 || column > 2 || row < 0 || row > 2) {
            return 0;
        }
        float centerX = (column + 0.5f) * cellWidth();
        float centerY = (row + 0.5f) * cellHeight();
        float radius = Math.min(cellWidth(), cellHeight()) / 3f;
        if ((x - centerX) * (x - centerX) + (y - centerY) * (y - centerY) > radius * radius) {
            return 0;
        }
        return row * 3 + column + 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pattern.clear();
                // fall through: the first node may be under the finger already
            case MotionEvent.ACTION_MOVE:
                int node = nodeAt(event.getX(), event.getY());
                if (0 != node && !pattern.contains(node)) {
                    pattern.add(node);
                }
                touchX = event.getX();
                touchY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                touchX = -1;
                touchY = -1;
                finishPattern();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void finishPattern() {
        if (pattern.isEmpty()) {
            return;
        }
        StringBuilder number = new StringBuilder();
        for (Integer node : pattern) {
            number.append(node);
        }
        if (null != callBack) {
            if (pattern.size() < MIN_NODES) {
                callBack.io(number.toString());
            } else {
                callBack.fI(number.toString());
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = Math.min(cellWidth(), cellHeight()) / 3f;
        for (int i = 0; i < 9; i++) {
            float centerX = (i % 3 + 0.5f) * cellWidth();
            float centerY = (i / 3 + 0.5f) * cellHeight();
            nodePaint.setStyle(pattern.contains(i + 1) ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(centerX, centerY, pattern.contains(i + 1) ? radius / 2 : radius, nodePaint);
        }
        for (int i = 1; i < pattern.size(); i++) {
            int from = pattern.get(i - 1) - 1;
            int to = pattern.get(i) - 1;
            canvas.drawLine((from % 3 + 0.5f) * cellWidth(), (from / 3 + 0.5f) * cellHeight(),
                    (to % 3 + 0.5f) * cellWidth(), (to / 3 + 0.5f) * cellHeight(), linePaint);
        }
        if (!pattern.isEmpty() && touchX >= 0) {
            int last = pattern.get(pattern.size() - 1) - 1;
            canvas.drawLine((last % 3 + 0.5f) * cellWidth(), (last / 3 + 0.5f) * cellHeight(), touchX, touchY, linePaint);
        }
    }
}
