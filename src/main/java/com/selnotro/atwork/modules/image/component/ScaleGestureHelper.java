/*
 * Detects a two-finger pinch and reports it to an OnScaleListener as a focus point and a
 * span-based scale factor. onTouchEvent is the only entry point. When a second finger goes down,
 * it stores a baseline event and asks the listener to begin, unless a pointer is inside the system
 * edge band; in that case beginning waits for a move that leaves the band. While scaling, each
 * move measures spans against the baseline and calls onScale. Pointer-up or cancel ends the
 * gesture, and reset recycles the copied events.
 */
package com.selnotro.atwork.modules.image.component;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class ScaleGestureHelper {

    public static final String TAG = ScaleGestureHelper.class.getSimpleName();

    private final Context mContext;
    private final OnScaleListener listener;

    /**
     * Chooses which of the two switch blocks in onTouchEvent handles an event; it is set only by
     * an accepted onScaleBegin and cleared by reset.
     */
    private boolean scaleInProgress;
    /**
     * Set when the second finger lands with a pointer in the edge band; onScaleBegin is then
     * deferred until a move leaves the band.
     */
    private boolean edgeTouched;

    /**
     * Edge slop in pixels; isOnEdge uses it directly for the left and top tests.
     */
    private final float edgeSlop;
    /**
     * Span lengths and scaleFactor are cached lazily, with -1 meaning not yet computed for the
     * current event.
     */
    private float previousSpan, currentSpan;
    private float prevSpanX, prevSpanY, currSpanX, currSpanY;
    private float scaleFactor;
    private float prevPressure, currPressure;
    private float focusX, focusY;
    /**
     * Display width and height minus edgeSlop, recomputed on every second-finger-down so they
     * follow the current display size.
     */
    private float rightBound, bottomBound;

    private long timeDelta;

    /**
     * Copies made with MotionEvent.obtain; each is recycled before it is replaced and in reset.
     * previousEvent is the baseline that spans are measured from.
     */
    private MotionEvent previousEvent;
    private MotionEvent currentEvent;

    public ScaleGestureHelper(Context mContext, OnScaleListener listener) {

        final ViewConfiguration configuration = ViewConfiguration.get(mContext);

        this.mContext = mContext;
        this.listener = listener;
        this.edgeSlop = configuration.getScaledEdgeSlop();
    }

    /**
     * Always returns true, so every event is reported as consumed; only the masked action is
     * switched on, so the pointer-index bits are ignored.
     */
    public boolean onTouchEvent(MotionEvent event) {

        final int action = event.getAction();
        if (!scaleInProgress) {

            switch (action & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_POINTER_DOWN:
                    final DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
                    rightBound = displayMetrics.widthPixels - edgeSlop;
                    bottomBound = displayMetrics.heightPixels - edgeSlop;

                    // reset runs before the new baseline is stored, so events left from an earlier
                    // gesture are recycled and both flags are cleared.
                    reset();

                    previousEvent = MotionEvent.obtain(event);
                    timeDelta = 0;

                    calculateSpans(event);

                    // The listener's return value, not this method, decides whether scaling
                    // actually starts.
                    if (isOnEdge(event)) {
                        edgeTouched = true;
                    } else {
                        scaleInProgress = listener.onScaleBegin(this);
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (edgeTouched) {
                        // If the event has no pointer 1, getPointerY throws
                        // IllegalArgumentException; it is swallowed here and the deferred state
                        // stays as it is.
                        try {
                            if (!isOnEdge(event)) {
                                edgeTouched = false;
                                scaleInProgress = listener.onScaleBegin(this);
                            }
                        } catch (IllegalArgumentException e) {
                            // ignored
                        }
                    }
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    if (edgeTouched) {
                    }
                    break;
            }
        } else {
            switch (action & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_POINTER_UP:
                    // Spans are refreshed from the lifting event before onScaleEnd, so the
                    // listener can read the final span and factor.
                    calculateSpans(event);
                    if (!edgeTouched) {
                        listener.onScaleEnd(this);
                    }
                    reset();
                    break;

                case MotionEvent.ACTION_CANCEL:
                    if (!edgeTouched) {
                        listener.onScaleEnd(this);
                    }
                    reset();
                    break;

                case MotionEvent.ACTION_MOVE:

                    calculateSpans(event);

                    // Midpoint of pointers 0 and 1 in view coordinates; for example, x values 100
                    // and 300 give 200.
                    focusX = (event.getX(0) + event.getX(1)) / 2.0f;
                    focusY = (event.getY(0) + event.getY(1)) / 2.0f;

                    // Moves are skipped when the summed pressure falls to 0.67 of the baseline's
                    // or below; for example, 0.7 over 1.2 is about 0.58, so onScale is not called.
                    boolean update = currPressure / prevPressure > 0.67f;

                    if (update) {
                        // Returning true makes this event the new baseline; returning false keeps
                        // the old one, so the factor keeps measuring from the last accepted move.
                        if (listener.onScale(this, focusX, focusY)) {
                            previousEvent.recycle();
                            previousEvent = MotionEvent.obtain(event);
                        }
                    }
                    break;
            }
        }

        return true;
    }

    /**
     * Pointer 0 uses raw screen coordinates and pointer 1 is shifted into screen space. For
     * example, with slop 24 on a 1080-pixel-wide screen, rightBound is 1056, so x 10 or x 1070
     * counts as on the edge.
     */
    private boolean isOnEdge(MotionEvent event) {

        boolean onDiagonal, real_onDiagonal, fake_onDiagonal;

        final float left = edgeSlop;
        final float right = rightBound;
        final float bottom = bottomBound;

        final float Fx = event.getRawX();
        final float Fy = event.getRawY();
        final float Sx = getPointerX(event, 1);
        final float Sy = getPointerY(event, 1);

        // Check whether the first finger is near an edge.
        real_onDiagonal = Fx < left || Fy < left || Fx > right || Fy > bottom;

        // Check whether the second finger is near an edge.
        fake_onDiagonal = Sx < left || Sy < left || Sx > right || Sy > bottom;

        // Either finger near an edge counts as an edge touch.
        onDiagonal = real_onDiagonal && fake_onDiagonal;
        onDiagonal |= real_onDiagonal;
        onDiagonal |= fake_onDiagonal;

        return onDiagonal;
    }

    /**
     * Adds pointer 0's raw-minus-local offset to pointer p_index's local x; an out-of-range index
     * is caught and yields 0.
     */
    private static float getPointerX(MotionEvent event, int p_index) {
        float real_deltaX = 0;

        try {
            final float offsetX = event.getRawX() - event.getX();
            real_deltaX = event.getX(p_index) + offsetX;
        } catch (IllegalArgumentException e) {
            // ignored
        }
        return real_deltaX;
    }

    /**
     * Same offset conversion for y, but an out-of-range index throws IllegalArgumentException to
     * the caller.
     */
    private static float getPointerY(MotionEvent event, int p_index) {
        float real_deltaY = event.getRawY() - event.getY();

        return real_deltaY + event.getY(p_index);
    }

    /**
     * Reads indexes 0 and 1 from both previousEvent and event, so both must carry two pointers and
     * previousEvent must be non-null. The cached values are reset to -1 so the getters recompute
     * them.
     */
    private void calculateSpans(MotionEvent event) {

        if (currentEvent != null)
            currentEvent.recycle();
        currentEvent = MotionEvent.obtain(event);

        this.currentSpan = -1;
        this.previousSpan = -1;
        this.scaleFactor = -1;

        final MotionEvent e1 = previousEvent;
        final MotionEvent e2 = event;

        final float px0 = e1.getX(0);
        final float py0 = e1.getY(0);
        final float px1 = e1.getX(1);
        final float py1 = e1.getY(1);
        final float cx0 = e2.getX(0);
        final float cy0 = e2.getY(0);
        final float cx1 = e2.getX(1);
        final float cy1 = e2.getY(1);

        prevSpanX = px1 - px0;
        prevSpanY = py1 - py0;
        currSpanX = cx1 - cx0;
        currSpanY = cy1 - cy0;
        timeDelta = e2.getEventTime() - e1.getEventTime();

        currPressure = currentEvent.getPressure(0) + currentEvent.getPressure(1);
        prevPressure = previousEvent.getPressure(0) + previousEvent.getPressure(1);
    }

    /**
     * Nulling after recycling keeps later calls from touching a recycled event.
     */
    private void reset() {
        if (previousEvent != null) {
            previousEvent.recycle();
            previousEvent = null;
        }
        if (currentEvent != null) {
            currentEvent.recycle();
            currentEvent = null;
        }
        edgeTouched = false;
        scaleInProgress = false;
    }

    public boolean isInProgress() {
        return scaleInProgress;
    }

    /**
     * Euclidean length of the current span vector; for example, components 60 and 80 give 100.
     */
    public float getCurrentSpan() {
        if (currentSpan == -1) {
            final float cx = currSpanX;
            final float cy = currSpanY;
            currentSpan = (float) Math.sqrt(cx * cx + cy * cy);
        }
        return currentSpan;
    }

    public float getPreviousSpan() {
        if (previousSpan == -1) {
            final float px = prevSpanX;
            final float py = prevSpanY;
            previousSpan = (float) Math.sqrt(px * px + py * py);
        }
        return previousSpan;
    }

    /**
     * Ratio of current to previous span: 150 over 100 gives 1.5 when spreading, 50 over 100 gives
     * 0.5 when pinching.
     */
    public float getScaleFactor() {
        if (scaleFactor == -1) {
            scaleFactor = getCurrentSpan() / getPreviousSpan();
        }
        return scaleFactor;
    }

    /**
     * onScaleBegin's result decides whether scaling starts, onScale's result decides whether the
     * baseline advances, and onScaleEnd follows pointer-up or cancel.
     */
    public static interface OnScaleListener {

        public boolean onScaleBegin(ScaleGestureHelper detector);

        public boolean onScale(ScaleGestureHelper detector, float pivotX, float pivotY);

        public void onScaleEnd(ScaleGestureHelper detector);
    }

    // Compared to OnScaleListener, this class provide default implements. You are free to choose
    public static class SimpleOnScaleListener implements ScaleGestureHelper.OnScaleListener {

        /**
         * With onScale returning false, the baseline never advances, so getScaleFactor stays
         * relative to the two-finger-down event.
         */
        @Override
        public boolean onScale(ScaleGestureHelper detector, float pivotX, float pivotY) {
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureHelper detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureHelper detector) {
            // Do nothing
        }
    }
}
