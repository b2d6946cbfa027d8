package com.selnotro.atwork.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.selnotro.atwork.listener.ConnectionStateListener;

/**
 * A root layout that tells when the soft keyboard opens or closes, judging by its own height
 * shrinking or growing (the window resizes for the keyboard), and how tall the keyboard is.
 */
public class KeyboardRelativeLayout extends RelativeLayout {

    public static final int KEYBOARD_STATE_INIT = -1;

    public static final int KEYBOARD_STATE_HIDE = -2;

    public static final int KEYBOARD_STATE_SHOW = -3;

    /**
     * A change of height smaller than this is no keyboard (a bar appearing, say).
     */
    private static final int MIN_KEYBOARD_HEIGHT_DP = 80;

    public interface OnKeyboardChangeListener {
        void onKeyboardChanged(int state);
    }

    private OnKeyboardChangeListener keyboardChangeListener;

    private ConnectionStateListener keyboardHeightListener;

    private int fullHeight = 0;

    public KeyboardRelativeLayout(Context context) {
        super(context);
    }

    public KeyboardRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnKeyboardChangeListener(OnKeyboardChangeListener listener) {
        this.keyboardChangeListener = listener;
    }

    /**
     * Gets the keyboard's height in pixels each time it opens.
     */
    public void setOnKeyBoardHeightListener(ConnectionStateListener listener) {
        this.keyboardHeightListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (0 == oldh || w != oldw) {
            // The first layout, or a rotation: the height without keyboard.
            fullHeight = h;
            notifyState(KEYBOARD_STATE_INIT);
            return;
        }
        int minHeight = (int) (MIN_KEYBOARD_HEIGHT_DP * getResources().getDisplayMetrics().density);
        if (fullHeight - h > minHeight) {
            notifyState(KEYBOARD_STATE_SHOW);
            if (null != keyboardHeightListener) {
                keyboardHeightListener.onStateChanged(fullHeight - h);
            }
        } else if (h > oldh) {
            fullHeight = Math.max(fullHeight, h);
            notifyState(KEYBOARD_STATE_HIDE);
        }
    }

    private void notifyState(int state) {
        if (null != keyboardChangeListener) {
            keyboardChangeListener.onKeyboardChanged(state);
        }
    }
}
