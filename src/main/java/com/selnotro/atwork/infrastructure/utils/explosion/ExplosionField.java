/*
 * Overlay view that holds the running explosion animators and paints them all in onDraw.
 * explodeView takes the target's visible rectangle, moves it into this view's coordinates and pads
 * it. It then shakes the target for 300 ms and shrinks and fades it afterwards, while an explosion
 * delayed by the same 300 ms takes the target's bitmap. Each explosion is added to the list before
 * it starts and removes itself when it ends. attachTo stretches a new field over an activity's
 * content area so explosions can draw above its views.
 */
package com.selnotro.atwork.infrastructure.utils.explosion;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.selnotro.atwork.infrastructure.utils.DensityUtils;
import com.selnotro.atwork.infrastructure.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class ExplosionField extends View {

    /**
     * Explosions currently being drawn; entries leave through their end listeners.
     */
    private List<ExplosionAnimator> particles = new ArrayList<>();
    /**
     * Amount the explosion rectangle is grown on each side, horizontally and vertically.
     */
    private int[] padding = new int[2];

    public ExplosionField(Context context) {
        super(context);
        init();
    }

    public ExplosionField(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExplosionField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        Arrays.fill(padding, ExplosionUtils.dpToPx(32));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Each animator's draw invalidates this view again, so onDraw repeats while any explosion
        // is running.
        for (ExplosionAnimator particle : particles) {
            particle.draw(canvas);
        }
    }

    /**
     * The given duration replaces the animator's default, and startDelay postpones its first
     * frame.
     */
    public void addExplosion(Bitmap bitmap, Rect bound, long startDelay, long duration) {
        ExplosionAnimator explosion = new ExplosionAnimator(this, bitmap, bound);
        explosion.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The animation passed to the listener is the same object as explosion, so this
                // removes exactly that entry.
                particles.remove(animation);
            }
        });
        explosion.setStartDelay(startDelay);
        explosion.setDuration(duration);
        particles.add(explosion);
        explosion.start();
    }

    /**
     * 以全局坐标的形式爆炸一个指定的view
     *
     * @param view
     */
    public void explodeView(final View view) {
        Rect boundas = new Rect();
        view.getGlobalVisibleRect(boundas);
        int[] location = new int[2];
        getLocationOnScreen(location);
        // Clamping happens before the offset because clampToCenterColumn works in full-screen
        // coordinates.
        clampToCenterColumn(boundas);
        // Shifts the rectangle by this view's screen position so it is relative to this view.
        boundas.offset(-location[0], -location[1]);
        // A negative inset grows the rectangle by the padding on every side.
        boundas.inset(-padding[0], -padding[1]);

        // Each shake update moves the target by up to half of this range in each direction.
        final int shakeRange = DensityUtils.dip2px(getContext(), 4.0f);
        ValueAnimator s = ValueAnimator.ofFloat(0, 1).setDuration(300);
        s.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            Random random = new Random();

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setTranslationX((random.nextFloat() - 0.5f) * shakeRange);
                view.setTranslationY((random.nextFloat() - 0.5f) * shakeRange);
            }
        });
        s.start();

        // Shrinking and fading begins at 300 ms, just as the shake ends, and lasts 150 ms.
        view.animate().setDuration(150).setStartDelay(300).
                scaleX(0).scaleY(0).alpha(0)
                .start();

        // The explosion's 300 ms delay matches the shake, so particles appear as the view
        // collapses.
        addExplosion(ExplosionUtils.createBitmapFromView(view), boundas, 300, ExplosionAnimator.DURATION);
    }

    /**
     * Only rectangles whose left edge lies in the leftmost quarter of the screen are replaced.
     * They become a square of half the screen width, centered on the screen; for 1080x1920 that is
     * left 270, top 690, right 810, bottom 1230. Other rectangles are left untouched.
     */
    private void clampToCenterColumn(Rect rect) {
        int width = ScreenUtils.getScreenWidth(getContext());
        int height = ScreenUtils.getScreenHeight(getContext());

        if(width / 4 > rect.left) {
            rect.left = width / 4;
            rect.top = (height - width / 2) / 2;
            rect.right = (width / 4 * 3);
            rect.bottom = rect.top + width / 2;
        }

    }


    /**
     * Each call adds another full-size field to the activity's content view; the caller keeps the
     * returned field to trigger explosions.
     */
    public static ExplosionField attachTo(Activity activity) {
        ViewGroup rootView = (ViewGroup) activity.findViewById(android.R.id.content);
        ExplosionField explosionField = new ExplosionField(activity);
        rootView.addView(explosionField, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return explosionField;
    }
}
