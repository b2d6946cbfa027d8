/*
 * SurfaceView whose measured size can be pinned from code. setMeasure stores a width and height,
 * and onMeasure uses each positive value in place of the spec size. A zero or negative value
 * leaves that dimension to the parent's spec. New values take effect at the next measure pass.
 */
package com.selnotro.atwork.component;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class WorkplusSurfaceView extends SurfaceView {

    /**
     * Public and writable directly; a value of 0 or below means the spec size is used for that
     * side.
     */
    public float measureWidth;
    public float measureHeight;

    public WorkplusSurfaceView(Context context) {
        super(context);
    }

    public void setMeasure(float w,float h) {
        this.measureWidth=w;
        this.measureHeight=h;
    }
    public WorkplusSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WorkplusSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WorkplusSurfaceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes regardless of their mode. Example: setMeasure(320, 240) with a
        // 1080x600 spec measures 320x240.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
            if(measureWidth > 0) {
                // The cast drops the fraction, so 320.9 measures as 320.
                w = (int)measureWidth;
            }
            if(measureHeight > 0) {
                h = (int)measureHeight;
            }
            setMeasuredDimension(w, h);
    }

}
