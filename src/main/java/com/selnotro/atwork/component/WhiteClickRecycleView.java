/*
 * RecyclerView that tells a listener when a press begins where no child view is, for example below
 * the last item. The check runs in dispatchTouchEvent before normal dispatch and ignores the
 * listener's return value, so scrolling and item touches behave as usual.
 */
package com.selnotro.atwork.component;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class WhiteClickRecycleView extends RecyclerView {

	public interface OnInvalidPositionTouchListener {
		/**
		 * Called when a touch lands where no child view is.
		 *
		 * now just use MotionEvent.ACTION_DOWN
		 * @param motionActionId {@link MotionEvent#getActionMasked()}
		 * @return whether the touch was handled
		 */
		public boolean onInvalidPositionTouch(int motionActionId);
	}

	private OnInvalidPositionTouchListener invalidPositionListener;

	public WhiteClickRecycleView(Context context) {
		super(context);
	}

	public WhiteClickRecycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WhiteClickRecycleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnTouchInvalidPositionListener(OnInvalidPositionTouchListener touchListener){
		this.invalidPositionListener = touchListener;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// getAction equals ACTION_DOWN only for the first pointer going down, so later pointers
		// never reach the listener.
		if (MotionEvent.ACTION_DOWN == ev.getAction() 
				&& null == findChildViewUnder(ev.getX(), ev.getY())
					&& null != invalidPositionListener)
			invalidPositionListener.onInvalidPositionTouch(ev.getActionMasked());
		return super.dispatchTouchEvent(ev);
	}

}
