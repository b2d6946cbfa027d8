/*
 * Draws a fixed-size on/off toggle from three track drawables and a square thumb drawable, and
 * moves the thumb either at once or in timed steps. State changes first set isOpen and then post
 * to a Handler. Message 1 jumps the thumb to the end that matches isOpen. Message 0 re-posts
 * itself every animDelay ms with a growing offset until moveThumb reports that the end was
 * reached. Each move rebuilds the drawable bounds and schedules a redraw, and onDraw then layers
 * the drawables.
 */
package com.selnotro.atwork.modules.setting.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;

import com.selnotro.theme.view.ThemeColors;
import com.selnotro.atwork.R;

/**
 * 自定义SwitchButton
 */
public class SwitchButton extends View {
    /**
     * Target state. The setters change it first, and the Handler then moves the thumb toward the
     * matching end.
     */
    private boolean isOpen = false;
    private Drawable thumbDrawable;
    /**
     * Painted across the whole track first. offDrawable is painted over it from the thumb's left
     * edge to the right end, so only the part left of the thumb shows this drawable.
     */
    private Drawable onDrawable;
    /**
     * Replaced inside moveThumb by a freshly loaded gray or blue shape. Its left bound follows the
     * thumb, so a thumb at 10 px gives bounds 10 to trackWidth.
     */
    private Drawable offDrawable;
    /**
     * Overlay drawn last, and only while the view is disabled.
     */
    private Drawable disabledDrawable;
    /**
     * The thumb is square and uses the same dimension resource as the track height, so its travel
     * is trackWidth - thumbSize pixels.
     */
    private int thumbSize;
    private int trackWidth;
    private int trackHeight;
    private PaintFlagsDrawFilter drawFilter;
    private int mMinimumFlingVelocity;
    private int mTouchSlopSquare;

    /**
     * Milliseconds between animation steps posted as message 0.
     */
    private int animDelay = 20;// 滑动动画间隔
    /**
     * Reset to 1.5 by setButtonStatusWithAnim and doubled before each step, so this starting value
     * is overwritten before any animated move.
     */
    private float animFactor = 0.1F;// 滑动数研究发现通常都是一个二次函数,所以应设置两个参数

    public SwitchButton(Context context) {
        super(context);
        initViews(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    
    /**
     * Loads sizes and drawables once. onDrawable, offDrawable and disabledDrawable start out
     * spanning the full track, and the thumb sits at x 0, the closed end. The touch slop is stored
     * squared, and the minimum fling velocity is read from ViewConfiguration.
     */
    private void initViews(Context context) {
        trackWidth = context.getResources().getDimensionPixelSize(R.dimen.dp_51);
        trackHeight = context.getResources().getDimensionPixelSize(R.dimen.dp_31);
        thumbSize = context.getResources().getDimensionPixelSize(R.dimen.dp_31);

        onDrawable = context.getResources().getDrawable(R.drawable.round_rect_blue);
        onDrawable.setBounds(0, 0, trackWidth, trackHeight);

        offDrawable = context.getResources().getDrawable(R.drawable.round_rect_gray);

        disabledDrawable = context.getResources().getDrawable(R.drawable.round_rect_withe_alpha);
        disabledDrawable.setBounds(0, 0, trackWidth, trackHeight);

        thumbDrawable = getContext().getResources().getDrawable(R.mipmap.icon_switch_btn_unpressed);

        // Lets the thumb invalidate this view; verifyDrawable accepts it for the same reason.
        thumbDrawable.setCallback(this);

        offDrawable.setBounds(0, 0, trackWidth, trackHeight);
        thumbDrawable.setBounds(0, 0, thumbSize, thumbSize);
        // Enables anti-aliasing and bitmap filtering for everything drawn while onDraw has this
        // filter set on the canvas.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        ViewConfiguration configuration = ViewConfiguration.get(context);
        int touchSlop = configuration.getScaledTouchSlop();
        mTouchSlopSquare = touchSlop * touchSlop;
        mMinimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();

        // Tints onDrawable only after it has been loaded.
        applyDefaultColor();
    }

    public int getDefaultColor() {
        return ThemeColors.getColor("c13");
    }

    /**
     * Sets the theme color c13 on onDrawable through the setter its concrete type offers. A
     * drawable of any other type keeps its resource color.
     */
    public void applyDefaultColor() {
        if (onDrawable instanceof ShapeDrawable) {
            Paint paint = ((ShapeDrawable)onDrawable).getPaint();
            paint.setColor(getDefaultColor());
        } else if (onDrawable instanceof GradientDrawable) {
            GradientDrawable gradientDrawable = (GradientDrawable)onDrawable;
            gradientDrawable.setColor(getDefaultColor());
        } else if (onDrawable instanceof ColorDrawable){
            ((ColorDrawable)onDrawable).setColor(getDefaultColor());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs and always reports the track size.
        setMeasuredDimension(trackWidth, trackHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.setDrawFilter(drawFilter);

        // The order matters: the on track first, then the off part over it, then the thumb, then
        // the disabled overlay on top.
        onDrawable.draw(canvas);
        offDrawable.draw(canvas);
        thumbDrawable.draw(canvas);
        if(!isEnabled()){
            disabledDrawable.draw(canvas);
        }

        canvas.restore();
    }

    /**
     * 就是移动拇指块
     *
     * @param position
     */
    private boolean moveThumb(float position) {
        // Clamps position at the end that matches isOpen, moves the off part and the thumb there,
        // and returns true once that end is reached, after clearing pending step messages. The
        // view stays unclickable while moving and becomes clickable again only at an end.
        boolean needReturn = false;
        setClickable(false);
        // Opening clamps only at the right end. Reaching it swaps offDrawable for the blue shape,
        // so the whole track reads as on.
        if (isOpen) {
            if (position >= trackWidth - thumbSize) {
                position = trackWidth - thumbSize;
                setClickable(true);
                needReturn = true;
                offDrawable = getContext().getResources().getDrawable(R.drawable.round_rect_blue);
            }
            thumbDrawable = getContext().getResources().getDrawable(R.mipmap.icon_switch_btn_unpressed);
        } else {
            // Closing clamps only at 0, and the gray off shape is reloaded on every step.
            if (position <= 0) {
                setClickable(true);
                needReturn = true;
                position = 0;
            }
            thumbDrawable = getContext().getResources().getDrawable(R.mipmap.icon_switch_btn_unpressed);
            offDrawable = getContext().getResources().getDrawable(R.drawable.round_rect_gray);
        }

        // Bounds are truncated to whole pixels, so an offset of 5.76 draws at x 5.
        offDrawable.setBounds((int) position, 0, trackWidth, trackHeight);
        thumbDrawable.setBounds((int) position, 0, (int) position + thumbSize, thumbSize);

        // Schedules the redraw for the next animation frame instead of drawing now.
        ViewCompat.postInvalidateOnAnimation(this);

        // 如果已经滑动到位,则删除动画
        if (needReturn) {
            // Drops queued step messages so the loop stops even if one was already posted.
            handler.removeMessages(0);
        }

        return needReturn;
    }

    @Override
    protected void drawableStateChanged() {
        // Forwards the view's pressed and enabled states to the thumb, but only when that drawable
        // reacts to state.
        final Drawable thumb = thumbDrawable;
        if (thumb != null && thumb.isStateful()) {
            thumb.setState(getDrawableState());
        }
        super.drawableStateChanged();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == thumbDrawable || super.verifyDrawable(who);
    }

    public void setButtonStatusWithAnim(boolean openState) {
        // A call with the current state is ignored, so a running animation is not restarted.
        // Otherwise the factor restarts at 1.5, so every animation follows the same curve from its
        // first step.
        if (isOpen != openState) {
            isOpen = openState;
            // 设置动画因子
            animFactor = 1.5F;
            // 切换状态
            handler.sendEmptyMessageDelayed(0, animDelay);
        }
    }

    /**
     * Applies a state without animation, through setOpen or setClose.
     */
    public void setButtonStatus(boolean openState) {
        if (openState) {
            setOpen();
        } else {
            setClose();
        }
    }

    /**
     * Created with the Looper of the thread that builds the view, so moveThumb and the redraw
     * requests run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Jump: places the thumb straight at the end for the current isOpen.
                case 1:
                    if (isOpen) {
                        moveThumb(trackWidth - thumbSize);
                    } else {
                        moveThumb(0);
                    }
                    break;
                // Step: each message doubles animFactor, and the offset is 0.01 times its square,
                // so the offset quadruples per step. Starting from 1.5, a factor of 3 gives 0.09
                // px, 6 gives 0.36, 12 gives 1.44, 24 gives 5.76 and 48 gives 23.04. Opening
                // measures the offset from the left and closing from the right end, until
                // moveThumb clamps and returns true.
                case 0:
                    boolean finish = false;
                    /**
                     * 滑动数研究发现通常都是一个二次函数,所以应设置两个参数
                     */
                    animFactor = animFactor + animFactor;
                    float deltaX = animFactor * 0.01F * animFactor;
                    // 开启状态
                    if (isOpen) {
                        finish = moveThumb(deltaX);
                    } else {
                        finish = moveThumb(trackWidth - deltaX - thumbSize);
                    }
                    // Only an unfinished step posts the next one.
                    if (!finish) {
                        handler.sendEmptyMessageDelayed(0, animDelay);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public void setOpen() {
        // The jump also clears any queued step messages, because moveThumb reaches the end at once
        // and removes them.
        isOpen = true;
        handler.sendEmptyMessage(1);
    }

    public void setClose() {
        isOpen = false;
        handler.sendEmptyMessage(1);
    }

}
