/*
 * Explosion effect driven as a ValueAnimator running from 0 to 1.4: the constructor scatters 225
 * particles near the center of a copied bounds rectangle and gives each one random arc, size, fade
 * window and one of three fixed colors. The host view calls draw from its onDraw. Each call moves
 * every particle to the current animated value, paints the visible ones and invalidates the host,
 * which keeps frames coming. start also invalidates the bounds so that the first frame gets
 * requested.
 */
package com.selnotro.atwork.infrastructure.utils.explosion;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.Random;

public class ExplosionAnimator extends ValueAnimator {

    /**
     * Default run time in milliseconds; ExplosionField passes it as the duration of each
     * explosion.
     */
    public static long DURATION = 1024;
    private static final Interpolator INTERPOLATOR = new AccelerateInterpolator(0.6f);

    /**
     * Radii and spread are converted from dp to pixels once, when the class loads.
     */
    private static final float MAX_RADIUS = ExplosionUtils.dpToPx(5);
    private static final float SPREAD = ExplosionUtils.dpToPx(20);
    private static final float MIN_RADIUS = ExplosionUtils.dpToPx(2);
    private static final float TINY_RADIUS = ExplosionUtils.dpToPx(1);

    private Paint mPaint = new Paint();

    private View view;
    private Particle[] particles;
    private Rect bounds;

    private class Particle {
        float x, y;
        float originX, originY;
        float radius;
        float maxRadius;

        int color;
        float alpha;
        float top;
        float bottom;
        float arcHeight;
        float arcCurvature;
        float fadeOutStart;
        float fadeInStart;

        /**
         * The animated value (0..1.4) is divided back into 0..1 and remapped across this
         * particle's visible window. With fadeInStart 0.1, fadeOutStart 0.2 and value 0.7: 0.5
         * becomes (0.5-0.1)/0.7 ≈ 0.571, so alpha stays 1 and aliveFactor ≈ 0.8. Alpha falls
         * linearly to 0 over the last 30% of the window.
         */
        public void update(float factor) {
            factor = factor / 1.4f;
            if (factor < fadeInStart || factor > 1 - fadeOutStart) {
                alpha = 0;
                return;
            }

            float appearRange = 1f - fadeInStart - fadeOutStart;

            factor = (factor - fadeInStart) / appearRange;
            float aliveFactor = factor * 1.4f;
            alpha = 1f;
            if (factor >= 0.7f) {
                alpha = alpha * (1f - (factor - 0.7f) / 0.3f);
            }

            float curX = bottom * aliveFactor;
            this.x = originX + curX;
            // Parabola built from arcHeight and arcCurvature: at curX = bottom/2 the particle is
            // `top` pixels above its origin, and at curX = bottom it is back at origin height;
            // aliveFactor above 1 carries it further down.
            this.y = (float) (originY - arcCurvature * Math.pow(curX, 2)) - curX * arcHeight;

            // Radius grows linearly and reaches maxRadius at aliveFactor 1; for tiny particles
            // maxRadius is below MIN_RADIUS, so these shrink instead.
            radius = MIN_RADIUS + (maxRadius - MIN_RADIUS) * aliveFactor;
        }
    }

    /**
     * @param view 爆炸动画的View
     * @param bitmap   将要进行爆炸的bitmap
     * @param bound    bitmap的边界
     */
    public ExplosionAnimator(View view, Bitmap bitmap, Rect bound) {
        // Copied so that later changes to the caller's Rect do not move the explosion.
        this.bounds = new Rect(bound);
        // A 15 by 15 grid gives 225 particles.
        particles = new Particle[15 * 15];
        Random random = new Random(System.currentTimeMillis());
        int w = bitmap.getWidth() / (15 + 2);
        int h = bitmap.getHeight() / (15 + 2);
        int color;
        for (int i = 0; i < 15; i++) {
            for (int j = 0; j < 15; j++) {
                color = getRandomColor();
                particles[i * 15 + j] = createParticle(color, random);
            }
        }

        this.view = view;
        // The range ends at 1.4 because Particle.update divides by 1.4 to get its 0..1 progress.
        this.setFloatValues(0f, 1.4f);
        this.setInterpolator(INTERPOLATOR);
        this.setDuration(DURATION);
    }

    /**
     * Chooses one of three fixed opaque colors with equal odds, using a new Random on each call.
     */
    private int getRandomColor() {
        Random rand = new Random();
        int index = rand.nextInt(3 );
        switch ( index )
        {
            case 0:
             return Color.parseColor( "#ff3602" );
            case 1:
             return Color.parseColor( "#ff9c00" );
            default:
                return Color.parseColor( "#ffea00" );
        }

    }

    private Particle createParticle(int color, Random random) {
        Particle particle = new Particle();
        particle.color = color;
        particle.radius = MIN_RADIUS;
        // About 20% of particles get a large peak radius between MIN and MAX; the rest stay
        // between TINY and MIN.
        if (random.nextFloat() < 0.2f) {
            particle.maxRadius = MIN_RADIUS + (MAX_RADIUS - MIN_RADIUS) * random.nextFloat();
        } else {
            particle.maxRadius = TINY_RADIUS + (MIN_RADIUS - TINY_RADIUS) * random.nextFloat();
        }
        float f = random.nextFloat();
        // Peak rise is 20% to 38% of the bounds height, raised by up to 20% more when f is 0.2 or
        // above.
        particle.top = bounds.height() * (0.18f * random.nextFloat() + 0.2f);
        particle.top = f < 0.2f ? particle.top : particle.top + particle.top * 0.2f * random.nextFloat();

        // Signed horizontal travel of up to ±90% of the height, scaled by 1, 0.6 or 0.3 according
        // to f. For height 200, a draw of 0.75 and f = 0.5: 200*0.25*1.8 = 90, then 54.
        particle.bottom = bounds.height() * (random.nextFloat() - 0.5f) * 1.8f;
        particle.bottom = f < 0.2f ? particle.bottom : f < 0.8f ? particle.bottom * 0.6f : particle.bottom * 0.3f;

        // Chosen so the arc in update peaks at exactly `top` above the origin halfway along
        // `bottom`.
        particle.arcHeight = 4f * particle.top / particle.bottom;
        particle.arcCurvature = -particle.arcHeight / particle.bottom;

        // Origins are jittered within a SPREAD-sized square around the bounds center.
        particle.x = particle.originX = bounds.centerX() + SPREAD * (random.nextFloat() - 0.5f);
        particle.y = particle.originY = bounds.centerY() + SPREAD * (random.nextFloat() - 0.5f);

        particle.fadeInStart = 0.14f * random.nextFloat();
        particle.fadeOutStart = 0.4f * random.nextFloat();

        particle.alpha = 1f;
        return particle;
    }

    /**
     * Returns false before the animator has started; otherwise it paints one frame and asks the
     * host for the next.
     */
    public boolean draw(Canvas canvas) {
        if (!isStarted()) {
            return false;
        }

        for (Particle particle : particles) {
            particle.update((Float) getAnimatedValue());
            if (particle.alpha > 0) {
                mPaint.setColor(particle.color);
                // Scales the color's own alpha (255 for these colors) by the particle's fade.
                mPaint.setAlpha((int) (Color.alpha(particle.color) * particle.alpha));
                canvas.drawCircle(particle.x, particle.y, particle.radius, mPaint);
            }
        }
        view.invalidate();

        return true;
    }

    @Override
    public void start() {
        super.start();
        // Invalidates only the explosion region to trigger the first draw call.
        view.invalidate(bounds);
    }
}
