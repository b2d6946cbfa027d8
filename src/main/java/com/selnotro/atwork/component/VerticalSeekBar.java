/*
 * A SeekBar turned on its side. Measurement and size callbacks swap width and height, drawing
 * rotates the canvas by -90 degrees, and touch handling maps vertical position to progress, with
 * max at the top and zero at the bottom. The listener is kept in a field instead of being passed
 * to SeekBar, so only this class's touch and setProgress paths report start, change and stop to
 * it.
 */
package com.selnotro.atwork.component;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {
	
	protected OnSeekBarChangeListener seekBarChangeListener;
	
	protected int width;
	
	protected int height;
	
	protected int oldWidth;
	
	protected int oldHeight;
	
	public VerticalSeekBar(Context context) {
		super(context);
	}
	
	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	
	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public synchronized void setOnSeekBarChangeListener(OnSeekBarChangeListener onSeekBarChangeListener) {
		this.seekBarChangeListener = onSeekBarChangeListener;
	}
	
	@Override
	protected synchronized void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The superclass gets height and width swapped, so it lays its track along the vertical
		// side; the fields keep the real values so setProgress can replay them later.
		super.onSizeChanged(h, w, oldh, oldw);
	    this.width = w;
	    this.height = h;
	    this.oldWidth = oldw;
	    this.oldHeight = oldh;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The specs are swapped for the superclass and its results are swapped back, so the bar's
		// length becomes this view's height.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);  
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onDraw(Canvas canvas) {
    	// Rotating by -90 and then shifting left by the height places the horizontal drawing
    	// inside the view's bounds, with its start at the bottom.
    	canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
	}

    @Override  
    public boolean onTouchEvent(MotionEvent event) {  
        if (!isEnabled()) {  
            return false;  
        }  
  
        switch (event.getAction()) {  
            case MotionEvent.ACTION_DOWN:  
            	this.setSelected(true);
            	this.setPressed(true);
            	if (this.seekBarChangeListener != null) {
            		this.seekBarChangeListener.onStartTrackingTouch(this);
            	}
                break;  
          
            case MotionEvent.ACTION_MOVE:  
            	// Example: max 100, height 400 and a touch at y 100 give 100 - (int)(100 * 100 /
            	// 400) = 100 - 25 = 75.
            	int progress = this.getMax() - (int) (this.getMax() * event.getY() / this.getHeight());
                super.setProgress(progress);
                // Replays the size change through the swapping onSizeChanged, so the superclass
                // gets its swapped size again after the progress moves.
                this.onSizeChanged(this.getWidth(), this.getHeight(), 0, 0);
                if (this.seekBarChangeListener != null) {
                	this.seekBarChangeListener.onProgressChanged(this, this.getProgress(), true);
                }
                break;  
          
            case MotionEvent.ACTION_UP:  
            	this.setSelected(false);
            	this.setPressed(false);
            	if (this.seekBarChangeListener != null) {
                	this.seekBarChangeListener.onStopTrackingTouch(this);
            	}
                break;                 
        }  
        return true;  
    }
    
    @Override
    public synchronized void setProgress(int progress) {
    	if (progress >= 0) {
    		super.setProgress(progress);
    	} else {
    		super.setProgress(0);
    	}
    	// Replays the last recorded sizes through the swapping onSizeChanged after the progress
    	// change.
    	this.onSizeChanged(this.width, this.height, this.oldWidth, this.oldHeight);
    	if (this.seekBarChangeListener != null) {
    		this.seekBarChangeListener.onProgressChanged(this, this.getProgress(), false);
    	}
    }
    
}
