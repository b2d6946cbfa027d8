/*
 * Draws a ripple of concentric circles centred in the view. start sets the running flag, runs
 * spawnRunnable and makes the view visible; the runnable adds a WaveCircle no more than once per
 * spawnInterval and reposts itself while the flag is set. onDraw paints each circle with a radius
 * and alpha taken from its age over mDuration through the shared interpolator, drops circles older
 * than mDuration and redraws every 10 ms while any remain. stop clears the flag and hides the
 * view; the pending post then runs once more without reposting.
 */
package com.selnotro.atwork.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WaveView extends View {

    /**最大半径是 View 宽度或高度的比率， 默认85%*/
    private float maxRadiusRate = 0.85f;
    /**动画时长，默认2000毫秒*/
    private long mDuration = 2000;
    /**生成新波纹的间隔，默认500毫秒*/
    private int spawnInterval = 500;

    private Paint mPaint;
    /**插值器*/
    private Interpolator mInterpolator;
    /**
     * Keeps start from launching a second spawn loop and ends the current loop once cleared.
     */
    private boolean mIsRunning;
    private float initialRadius;//波纹初始大小
    private float maxRadius;//波纹外圈的最大半径，决定了波纹最终能扩散的尺寸
    private boolean maxRadiusSet;//是通过外部设置了最大半径还是采用默认的，如果不手动调用设置的话，默认为 View 宽高最小值 * 比率 / 2
    private List<WaveCircle> circles;//波纹集合
    /**
     * Starts at 0, so the first spawn always passes the interval check.
     */
    private long lastSpawnTime;

    private Runnable spawnRunnable = new Runnable() {
        @Override
        public void run() {
            MobileDispatcher.IxnodorThreadStart();
            if (mIsRunning) {
                spawnCircle();
                // With the defaults a circle appears every 500 ms, and each lives 2000 ms, so
                // about four are visible at once.
                postDelayed(spawnRunnable, spawnInterval);
            }
            MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
        }
    };
    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**插值器采用线性插值，匀速*/
        mInterpolator = new LinearInterpolator();
        circles = new ArrayList<>();
        setStyle(Paint.Style.FILL);
    }

    /**设置波纹样式*/
    public void setStyle(Paint.Style style) {
        mPaint.setStyle(style);
    }

    /**View 尺寸发生变化时调用*/
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // A rate set by setMaxRadiusRate applies only here, at the next size change. Example: a
        // 400 by 300 view at 0.85 gives 300 * 0.85 / 2 = 127.5.
        if (!maxRadiusSet) {
            //最大半径 = View宽高最小值 * 比率 / 2
            maxRadius = Math.min(w, h) * maxRadiusRate / 2;
        }
    }

    /**设置最大半径为 View 宽高最小值的比率*/
    public void setMaxRadiusRate(float maxRadiusRate) {
        this.maxRadiusRate = maxRadiusRate;
    }

    /**设置波纹颜色*/
    public void setColor(int color) {
        mPaint.setColor(color);
    }

    /**开始波纹动画*/
    public void start () {
        if (!mIsRunning) {
            mIsRunning = true;
            spawnRunnable.run();
            setVisibility(VISIBLE);
        }
    }

    /**停止*/
    public void stop() {
        mIsRunning = false;
        setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Iterator<WaveCircle> iterator = circles.iterator();
        while (iterator.hasNext()) {
            WaveCircle circle = iterator.next();
            /**判断波纹的动画还没结束*/
            long nowTime = System.currentTimeMillis() - circle.createTime;
            // nowTime is the circle's age; circles reach this point only while younger than
            // mDuration, so their progress fraction stays below 1.
            if (nowTime < mDuration) {
                mPaint.setAlpha(circle.getAlpha());
                //绘制当前波纹
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, circle.getRadius(), mPaint);
            } else {
                /**波纹动画结束从集合中清除*/
                iterator.remove();
            }
        }

        // The redraw loop stops by itself once the last circle has expired.
        if (circles.size() > 0) {
            /**如果集合中还有波纹在，那就需要继续绘制*/
            postInvalidateDelayed(10);
        }
    }

    /**设置内圈初始尺寸*/
    public void setInitialRadius(float initialRadius) {
        this.initialRadius = initialRadius;
    }

    /**设置外圈最终尺寸*/
    public void setMaxRadius(float maxRadius) {
        this.maxRadius = maxRadius;
        maxRadiusSet = true;
    }

    /**设置扩散速度*/
    public void setSpeed(int second) {
        // The value is used as the number of milliseconds between new circles.
        this.spawnInterval = second;
    }

    public void setDuration(long mDuration) {
        this.mDuration = mDuration;
    }

    private void spawnCircle() {
        long spawnInterval = System.currentTimeMillis();
        // Checking the elapsed time stops a quick stop-then-start from adding circles closer
        // together than spawnInterval.
        if (spawnInterval - lastSpawnTime >= this.spawnInterval) {
            //新波纹加入集合
            WaveCircle circle = new WaveCircle();
            circles.add(circle);
            invalidate();
            lastSpawnTime = spawnInterval;
        }
    }

    public void setInterpolator(Interpolator interpolator) {
        // A null interpolator falls back to a linear one, so the circles never call through null.
        this.mInterpolator = interpolator;
        //如果外部设置的插值器是空的话，采用默认的线性插值器
        if (this.mInterpolator == null) {
            this.mInterpolator = new LinearInterpolator();
        }
    }

    /**波纹实体*/
    private class WaveCircle {
        /**
         * Set when the circle is created; age, alpha and radius are all measured from it.
         */
        private long createTime = System.currentTimeMillis();

        /**动画过程中透明度的值*/
        public int getAlpha() {
            // Example: duration 2000, age 500 and linear interpolation give 0.25, so the alpha is
            // (int)(255 * 0.75) = 191.
            float percent = (System.currentTimeMillis() - createTime) * 1.0f / mDuration;
            //使用当前插值器计算出的透明度
            return (int) (255 * (1 - mInterpolator.getInterpolation(percent)));
        }

        /**获取当前波纹的半径，用于执行到不同时刻具体的扩散半径*/
        public float getRadius() {
            // Example: initial radius 10, max 110, age 1000 of 2000 and linear interpolation give
            // 10 + 100 * 0.5 = 60.
            float percent = (System.currentTimeMillis() - createTime) * 1.0f / mDuration;
            float radiusDiff = maxRadius - initialRadius;

            return initialRadius + radiusDiff * mInterpolator.getInterpolation(percent);
        }
    }
}
