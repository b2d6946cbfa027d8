package com.selnotro.atwork.modules.image.component;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A GestureDetector that also tells its callback of every event first and of the finger leaving
 * the screen (onUp), as the zoomable image views need.
 */
public class GestureDetectorWrapper {

    private final GestureDetector detector;

    private final GestureCallback callback;

    public GestureDetectorWrapper(Context context, GestureCallback callback) {
        this.callback = callback;
        this.detector = new GestureDetector(context, callback);
        this.detector.setOnDoubleTapListener(callback);
    }

    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = callback.onMotionEvent(event);
        handled |= detector.onTouchEvent(event);
        if (MotionEvent.ACTION_UP == event.getActionMasked()) {
            handled |= callback.onUp(event);
        }
        return handled;
    }

    /**
     * The gestures of a GestureDetector, with defaults that consume nothing, plus every event
     * (onMotionEvent) and the end of a touch (onUp).
     */
    public static class GestureCallback extends GestureDetector.SimpleOnGestureListener {

        /**
         * Each event, before the detector sees it; true consumes it.
         */
        public boolean onMotionEvent(MotionEvent e) {
            return false;
        }

        /**
         * The finger left the screen; true consumes it.
         */
        public boolean onUp(MotionEvent e) {
            return false;
        }
    }
}
