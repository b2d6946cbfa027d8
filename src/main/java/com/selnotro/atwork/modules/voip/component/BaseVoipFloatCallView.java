/*
 * Base for call float windows that lets the user drag the window and treats a touch that never
 * passed the touch slop as a tap. Subclasses add their content. The owner must pass the window's
 * layout through setParams, because moves change its x and y and push them through the
 * WindowManager.
 */
package com.selnotro.atwork.modules.voip.component;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * The float window of a minimized call (CallService puts it over other apps): it follows the
 * finger, and a tap opens the call screen again (the click listener CallService sets).
 */
public abstract class BaseVoipFloatCallView extends FrameLayout {

    /** The window was added as a toast window (Vivo devices), which needs no overlay permission. */
    public static boolean isVivo = false;

    protected Context mContext;

    /**
     * Main-looper handler that subclasses post their UI refreshes to.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper());

    protected WindowManager mWindowManager;

    protected WindowManager.LayoutParams mParams;

    private final int mTouchSlop;

    private float mDownRawX;
    private float mDownRawY;
    private int mDownX;
    private int mDownY;
    private boolean mDragging;

    public BaseVoipFloatCallView(Context context) {
        super(context);
        mContext = context;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The window's layout; dragging moves it.
     */
    public void setParams(WindowManager.LayoutParams params) {
        mParams = params;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Actions other than down, move and up, such as cancel, go to the framework's own
        // handling.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownRawX = event.getRawX();
                mDownRawY = event.getRawY();
                // Start position of the window. Without params it counts from 0, 0, but moves are
                // then skipped.
                mDownX = null == mParams ? 0 : mParams.x;
                mDownY = null == mParams ? 0 : mParams.y;
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - mDownRawX;
                float dy = event.getRawY() - mDownRawY;
                // Once past the slop, dragging stays on until the next down. Example: slop 8, down
                // at raw (100, 200) with the window at (10, 20), move to (130, 205): dx 30 starts
                // a drag and the window goes to (40, 25).
                if (!mDragging && (Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop)) {
                    mDragging = true;
                }
                // Only an attached window can have its layout updated, and only with params set.
                if (mDragging && null != mParams && null != getParent()) {
                    mParams.x = mDownX + (int) dx;
                    mParams.y = mDownY + (int) dy;
                    mWindowManager.updateViewLayout(this, mParams);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!mDragging) {
                    performClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
