/*
 * SwitchCompat whose clicks never change its state. performClick only notifies the optional
 * OnNoToggleClickListener and reports the click as handled, so the owner decides whether to
 * toggle. Each instance installs the shared SwitchCompatTouchListener instance as its touch
 * listener.
 */
package com.selnotro.atwork.component;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class WorkplusSwitchCompat extends SwitchCompat {

    private OnNoToggleClickListener clickListener;
    public interface OnNoToggleClickListener{
        public void onClick();
    }
	public WorkplusSwitchCompat(Context context) {
		super(context);
		initTouchListener();
	}

	public WorkplusSwitchCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTouchListener();
	}

	private void initTouchListener() {
		setOnTouchListener(SwitchCompatTouchListener.getInstance());
	}

	/**
	 * Consumes move events so the thumb cannot be dragged.
	 */
	static boolean consumesTouch(View view, MotionEvent event) {
		return MotionEvent.ACTION_MOVE == event.getAction();
	}

    public void setOnClickNotPerformToggle(OnNoToggleClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public boolean performClick() {
        if(clickListener != null) {
            clickListener.onClick();
        }
        // Returning true without calling super skips SwitchCompat's own toggle, even when no
        // listener is set.
        return true;
    }
}
