/*
 * GridView with a fully transparent selector that can tell a listener when a press starts on empty
 * space, where no item sits. Without a listener every touch goes straight to GridView. With one, a
 * down event at INVALID_POSITION is still handed to GridView, but the listener's return value
 * decides whether the event counts as consumed.
 */
package com.selnotro.atwork.component;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class WhiteClickGridView extends GridView {

	private OnInvalidPositionTouchListener invalidPositionListener;
	
	public interface OnInvalidPositionTouchListener {
		public boolean onInvalidPositionTouch(int motionActionId);
	}
	
	public WhiteClickGridView(Context context) {
		super(context);
		// 0x00000000 is fully transparent, so pressed items show no highlight.
		setSelector(new ColorDrawable(0x00000000));
	}

	public WhiteClickGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSelector(new ColorDrawable(0x00000000));
	}

	public WhiteClickGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setSelector(new ColorDrawable(0x00000000));
	}

	public void setOnTouchInvalidPositionListener(OnInvalidPositionTouchListener touchListener){
		this.invalidPositionListener = touchListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean returnValue;
		if(invalidPositionListener == null){
			returnValue = super.onTouchEvent(ev);
		} else {
			if (!isEnabled()) {
                // A disabled grid still consumes touches when it is clickable or long-clickable,
                // but does nothing with them.
                return isClickable() || isLongClickable();
            } else {
            	int position=pointToPosition((int) ev.getX(), (int) ev.getY());
            	if(ev.getAction() == MotionEvent.ACTION_DOWN && position == INVALID_POSITION){
            		// GridView still receives the down event before the listener is asked; its
            		// return value is replaced by the listener's.
            		super.onTouchEvent(ev);
                    returnValue = invalidPositionListener.onInvalidPositionTouch(ev.getActionMasked());
            	} else {
                    returnValue = super.onTouchEvent(ev);
            	}
            }
		}
		return returnValue;
	}

}
