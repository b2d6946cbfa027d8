/*
 * An ImageView, GIF-capable through GifImageView, that shows a bitmap with an optional rotation in
 * matrix mode and lets the user pinch, double-tap and drag to zoom and pan. The drawn transform is
 * baseMatrix, which fits and centres the bitmap in the view, followed by suppMatrix, which holds
 * the user's zoom and pan. getImageViewMatrix combines the two and setImageMatrix applies the
 * result. A bitmap set before the first layout is held in pendingLayout and replayed in onLayout.
 * Touch handling starts only after setScaleGesture creates the detectors, and isScaling keeps
 * drags and taps out while a pinch runs.
 */
package com.selnotro.atwork.modules.image.component;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import pl.droidsonroids.gif.GifImageView;

public class ItemEnlargeImageView extends GifImageView {

    private ScaleGestureHelper scaleDetector;
    private GestureDetectorWrapper gestureDetector;

    /**
     * Fit-to-view transform, rebuilt from the bitmap and view size whenever a bitmap is set and on
     * every layout.
     */
    protected Matrix baseMatrix = new Matrix();

    /**
     * User zoom and pan on top of the fit; its MSCALE_X is what getScale reports, so 1.0 means the
     * fitted size.
     */
    protected Matrix suppMatrix = new Matrix();

    /**
     * Single reused output of getImageViewMatrix; each call overwrites it, so a caller holding the
     * returned object sees it change.
     */
    protected final Matrix displayMatrix = new Matrix();

    /**
     * Scratch array shared by every getMatrixValue call.
     */
    private final float[] mMatrixValues = new float[9];

    /**
     * Current bitmap and its rotation; getMaxScale, centerInternal and onLayout read the bitmap
     * from here.
     */
    public final RotatableBitmap bitmapHolder = new RotatableBitmap(null);

    private TapListener tapListener;

    /**
     * -1 until the first onLayout stores the laid-out size.
     */
    int viewWidth = -1;
    int viewHeight = -1;

    /**
     * Reassigned from getMaxScale and getMinScale, currently 3 and 1, each time
     * setImageRotateBitmapResetBase completes.
     */
    public float maxScale = 3.0f;
    public float minScale = 1.0f;
    /**
     * Fit scale read from baseMatrix. onDoubleTap chooses its zoom levels by whether this is below
     * 1, that is, whether the bitmap had to shrink to fit.
     */
    public float baseScale;

    private boolean scaleDisabled = false;
    private boolean isScaling = false;

    protected Handler mHandler = new Handler();

    /**
     * Holds at most one deferred bitmap change; a second call before layout replaces the first.
     */
    private Runnable pendingLayout = null;

    /**
     * Receives each bitmap that setBitmapWithRotation replaces with a different one.
     */
    private BitmapRecycler recycler;

	public ItemEnlargeImageView(Context context) {
		super(context);
		init();
	}

    public void setRecycler(BitmapRecycler recycler) {
        this.recycler = recycler;
    }

    /**
     * The deferred bitmap runs first, because the view now has a width and the replay no longer
     * defers itself. The fit is then rebuilt on every layout, so it follows size changes while
     * suppMatrix keeps the user's zoom.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    	super.onLayout(changed, left, top, right, bottom);
        viewWidth = right - left;
        viewHeight = bottom - top;

        if (pendingLayout != null) {
            Runnable r = pendingLayout;
            pendingLayout = null;
            r.run();
        }

        if (bitmapHolder.getBitmap() != null) {
            computeBaseMatrix(bitmapHolder, baseMatrix);
            setImageMatrix(getImageViewMatrix());
        }
    }

    /**
     * Routed through setBitmapWithRotation with rotation 0 so bitmapHolder stays in step, but the
     * base matrix is not recomputed here.
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        setBitmapWithRotation(bm, 0);
    }

    private void setBitmapWithRotation(Bitmap bm, int rotation) {
        super.setImageBitmap(bm);
        Drawable d = getDrawable();
        if (d != null) {
            d.setDither(true);
        }

        Bitmap old = bitmapHolder.getBitmap();
        bitmapHolder.setBitmap(bm);
        bitmapHolder.setRotation(rotation);

        // The old bitmap is handed back only when it differs from the new one, so setting the same
        // bitmap again never recycles the one being shown.
        if (old != null && old != bm && recycler != null) {
            recycler.recycleBitmap(old);
        }
    }

    /**
     * Sets the bitmap and recomputes the base matrix.
     * @param bitmap bitmap to be set
     * @param reset_base whether the user zoom and translation are reset
     */
    public void setImageBitmapResetBase(final Bitmap bitmap, final boolean reset_base) {

        setImageRotateBitmapResetBase(new RotatableBitmap(bitmap), reset_base);
    }

    /**
     * Computes the fit for the incoming bitmap before installing it. With reset_base false the
     * user's zoom and pan carry over to the new image. Bounds are read afterwards because
     * getMaxScale looks at bitmapHolder, which setBitmapWithRotation has just updated.
     */
    public void setImageRotateBitmapResetBase(final RotatableBitmap bitmap, final boolean reset_base) {

        final int viewWidth = getWidth();

        // not laid out yet: retry after the next layout
        if (viewWidth <= 0) {
            pendingLayout = new Runnable() {
                @Override
                public void run() {
                    MobileDispatcher.IxnodorThreadStart();
                    setImageRotateBitmapResetBase(bitmap, reset_base);
                    MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
                }
            };
            return;
        }

        // A holder with no bitmap clears both the base transform and the drawable.
        if (bitmap.getBitmap() != null) {
            computeBaseMatrix(bitmap, baseMatrix);
            setBitmapWithRotation(bitmap.getBitmap(), bitmap.getRotation());
        } else {
            baseMatrix.reset();
            setImageBitmap(null);
        }

        if (reset_base) {
            suppMatrix.reset();
        }
        setImageMatrix(getImageViewMatrix());

        maxScale = getMaxScale();
        minScale = getMinScale();
        baseScale = getMatrixScale(baseMatrix);

    }

    public void setScaleGesture() {
        setupOnTouchListeners(this);
    }

    /**
     * Reads one of the nine 3×3 entries, using the Matrix index constants.
     */
    protected float getMatrixValue(Matrix matrix, int whichValue) {
        matrix.getValues(mMatrixValues);
        return mMatrixValues[whichValue];
    }

    protected float getMatrixScale(Matrix matrix) {
        return getMatrixValue(matrix, Matrix.MSCALE_X);
    }

    public float getScale() {
        return getMatrixScale(suppMatrix);
    }

    /**
     * Rotates, scales uniformly by the smaller axis ratio capped at 3, then centres. Example: a
     * 1080×1920 view and a 540×480 bitmap give width ratio min(2, 3) = 2 and height ratio min(4,
     * 3) = 3, so the scale is 2. The result is 1080×960, offset by (0, 480).
     */
    private void computeBaseMatrix(RotatableBitmap r_bitmap, Matrix matrix)
    {
        final float viewWidth = getWidth();
        final float viewHeight = getHeight();
        final float w = r_bitmap.getWidth();
        final float h = r_bitmap.getHeight();

        matrix.reset();

        final float widthScale = Math.min(viewWidth / w, 3.0f);

        final float heightScale = Math.min(viewHeight / h, 3.0f);

        float scale = Math.min(widthScale, heightScale);

        matrix.postConcat(r_bitmap.createRotationMatrix());
        matrix.postScale(scale, scale);
        matrix.postTranslate((viewWidth - w * scale) / 2F, (viewHeight - h * scale) / 2F);
    }

    /**
     * Returns the base matrix combined with the supplementary matrix.
     * It does not apply the matrix; pass the result to setImageMatrix to redraw.
     * @return
     */
    public Matrix getImageViewMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }

    protected float getMaxScale() {

        if (bitmapHolder.getBitmap() == null) {
            return 1F;
        }

        float fw = (float) bitmapHolder.getWidth() / (float) viewWidth;
        float fh = (float) bitmapHolder.getHeight() / (float) viewHeight;
        float max = Math.max(fw, fh) * 4;
        return 3.0f;
    }

    protected float getMinScale() {
        return 1f;
    }

    /**
     * Only the upper bound is clamped. The ratio makes the absolute scale come out right: going
     * from 1.5 to 3 posts a factor of 2. centring afterwards pulls any gap back to the edges.
     */
    protected void zoomToFocus(float scale, float focalX, float focalY) {

        if (scale > maxScale) {
            scale = maxScale;
        }

        float oldScale = getScale();
        float deltaScale = scale / oldScale;

        suppMatrix.postScale(deltaScale, deltaScale, focalX, focalY);
        setImageMatrix(getImageViewMatrix());
        center(true, true);
    }

    public void zoomTo(float scale) {
        float cx = getWidth() / 2F;
        float cy = getHeight() / 2F;

        zoomToFocus(scale, cx, cy);
    }

    /**
     * First shifts the tapped point to the view centre, then zooms around the centre, so the
     * tapped spot ends up centred. In a 1000-px-wide view, a tap at x = 300 shifts the image 200
     * px right.
     */
    public void zoomAndCenter(float scale, float focalX, float focalY) {
        float cx = getWidth() / 2F;
        float cy = getHeight() / 2F;
        float x = cx - focalX;
        float y = cy - focalY;
        translateAndRefresh(x, y);
        zoomToFocus(scale, cx, cy);
    }


    /**
     * No clamping and no centring, so during a pinch the image may go past its limits or leave
     * gaps.
     */
    public void zoomInPlace(float scale, float focalX, float focalY) {
        float oldScale = getScale();
        float deltaScale = scale / oldScale;

        suppMatrix.postScale(deltaScale, deltaScale, focalX, focalY);
        setImageMatrix(getImageViewMatrix());
    }

    /**
     * Updates suppMatrix but does not redraw. onScaleEnd relies on the following center call to
     * apply it.
     */
    public void zoomWithoutRefresh(float scale, float focalX, float focalY) {
        float oldScale = getScale();
        float deltaScale = scale / oldScale;
        suppMatrix.postScale(deltaScale, deltaScale, focalX, focalY);
        getImageViewMatrix();
    }

    /**
     * A view animation around pixel pivot (x, y) that lasts 300 ms. It only changes how the view
     * is drawn and never touches the matrices.
     */
    public void animateScale(float from, float to, float x, float y) {
        ScaleAnimation scaleAnim = new ScaleAnimation(from, to, from, to, x, y);
        scaleAnim.setDuration(300);
        scaleAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        startAnimation(scaleAnim);
    }

    /**
     * Changes suppMatrix only; callers redraw via setImageMatrix or translateAndRefresh.
     */
    protected void translateBy(float xAmount, float yAmount) {
        suppMatrix.postTranslate(xAmount, yAmount);
    }

    public void translateAndRefresh(float x, float y) {
        translateBy(x, y);
        setImageMatrix(getImageViewMatrix());
    }

    public ItemEnlargeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ItemEnlargeImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(21)
    public ItemEnlargeImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        this.setScaleType(ImageView.ScaleType.MATRIX);
    }

    /**
     * Its return value becomes the result of onSingleTapConfirmed.
     */
    public static interface TapListener {
        public boolean onSingleTap();
    }

    public void center(boolean horizontal, boolean vertical) {
        centerInternal(horizontal, vertical, false);
    }

    /**
     * Maps the bitmap bounds through the current transform. On an axis where the image is smaller
     * than the view it is centred; otherwise an edge gap is closed. Example: an 800-px-high image
     * with top 100 in a 1920-px view moves by (1920−800)/2 − 100 = 460. A taller image with top 50
     * moves by −50.
     */
    private void centerInternal(boolean horizontal, boolean vertical, boolean isDoubleTap) {

        if (bitmapHolder.getBitmap() != null)
        {
            Matrix matric = getImageViewMatrix();
            RectF r = new RectF(0, 0, bitmapHolder.getBitmap().getWidth(), bitmapHolder.getBitmap().getHeight());
            matric.mapRect(r);

            final float height = r.height();
            final float width = r.width();

            float deltaX = 0;
            float deltaY = 0;

            if (vertical) {
                int screenHeight = getHeight();
                if (height < screenHeight) {
                    deltaY = (screenHeight - height) / 2 - r.top;
                } else if (r.top > 0) {
                    deltaY = -r.top;
                } else if (r.bottom < screenHeight) {
                    deltaY = getHeight() - r.bottom;
                }
            }

            if (horizontal) {
                int viewWidth = getWidth();
                if (width < viewWidth) {
                    deltaX = (viewWidth - width) / 2 - r.left;
                } else if (r.left > 0) {
                    deltaX = -r.left;
                } else if (r.right < viewWidth) {
                    deltaX = viewWidth - r.right;
                }
            }

            translateBy(deltaX, deltaY);
            if (!isDoubleTap)
            {
                setImageMatrix(getImageViewMatrix());
            }
        }
    }

    public void setOnTagListener(TapListener onTapListener) {
        this.tapListener = onTapListener;
    }

    /**
     * Returns true, so every event is consumed. The gesture detector is skipped while a pinch is
     * in progress, while the scale detector keeps receiving events throughout. Both detectors come
     * from setupOnTouchListeners, which must run first.
     */
    boolean onTouch(View v, MotionEvent ev) {
        if (!isScaling && !scaleDisabled) {
            gestureDetector.onTouchEvent(ev);
        }

        if (android.os.Build.VERSION.SDK_INT >= 7) {
            if (!scaleDisabled) {
                scaleDetector.onTouchEvent(ev);
            }
        }

        ItemEnlargeImageView view = getCurrentImageView();
        if (view != null && view.bitmapHolder.getBitmap() != null && !isScaling) {
            RectF rect = new RectF(0, 0, view.bitmapHolder.getBitmap().getWidth(), view.bitmapHolder.getBitmap().getHeight());
            Matrix matric = view.getImageViewMatrix();
            matric.mapRect(rect);
        }

        return true;
    }

    /**
     * Always this view, so the null checks in the handlers never fail.
     */
    private ItemEnlargeImageView getCurrentImageView() {
        return this;
    }

    /**
     * The scale detector is created under the same SDK check that onTouch uses before calling it.
     */
    private void setupOnTouchListeners(View root) {
        if (android.os.Build.VERSION.SDK_INT >= 7) {
            this.scaleDetector = new ScaleGestureHelper(getContext(), new ScaleHandler());
        }

        this.gestureDetector = new GestureDetectorWrapper(getContext(), new GestureHandler());

        root.setOnTouchListener(EnlargeImageTouchListener.create(this));
    }

    class ScaleHandler extends ScaleGestureHelper.SimpleOnScaleListener {

        /**
         * The last pinch target and focus, kept so onScaleEnd can settle the zoom there.
         */
        float lastScale;
        float lastFocalX;
        float lastFocalY;

        private ScaleHandler() {
            super();
        }

        /**
         * The target is the current scale times the step factor: 1.5 × 1.1 gives 1.65. It is
         * applied only while the detector reports a gesture in progress.
         */
        @Override
        public boolean onScale(ScaleGestureHelper detector, float focusX, float focusY) {
            ItemEnlargeImageView view = getCurrentImageView();
            if (view != null) {
                float scale = view.getScale() * detector.getScaleFactor();
                lastScale = scale;
                lastFocalX = focusX;
                lastFocalY = focusY;

                if (detector.isInProgress()) {
                    view.zoomInPlace(scale, focusX, focusY);
                }
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureHelper detector) {
            // Blocks drags and taps until resetScaling clears it.
            isScaling = true;
            return true;
        }

        /**
         * Past the limit, suppMatrix is set to the bound and the view animates back to it. With
         * max 3 and a pinch to 4.5, the matrix jumps to 3 while the animation starts at 1.5× view
         * scale, so it appears at 4.5 and shrinks to 3. ResetEnlargeRunnable is posted 300 ms
         * later, matching the animation length.
         */
        @Override
        public void onScaleEnd(ScaleGestureHelper detector) {

            ItemEnlargeImageView view = getCurrentImageView();

            if (view != null) {
                if (lastScale > view.maxScale) {
                    view.animateScale(lastScale / view.maxScale, 1f, lastFocalX, lastFocalY);
                    lastScale = view.maxScale;
                    view.zoomWithoutRefresh(lastScale, lastFocalX, lastFocalY);
                } else if (lastScale < view.minScale) {
                    view.animateScale(lastScale, view.minScale, lastFocalX, lastFocalY);
                    lastScale = view.minScale;
                    view.zoomWithoutRefresh(lastScale, lastFocalX, lastFocalY);
                } else {
                    view.zoomInPlace(lastScale, lastFocalX, lastFocalY);
                }

                view.center(true, true);

                view.postDelayed(ResetEnlargeRunnable.create(this), 300L);
            }

        }

        /**
         * Clears isScaling so drags and taps are handled again.
         */
        void resetScaling() {
            isScaling = false;
        }
    }

    private class GestureHandler extends GestureDetectorWrapper.GestureCallback {

        @Override
        public boolean onMotionEvent(MotionEvent e) {
            return super.onMotionEvent(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            TapListener listener = ItemEnlargeImageView.this.tapListener;
            if (listener != null) {
                return listener.onSingleTap();
            }

            // Without a listener the tap still counts as handled.
            return true;
        }

        /**
         * If the fit shrank the image, taps toggle between 1 and 3 with 2 as the switch point.
         * Otherwise the switch point is the midpoint of min and max: with 1 and 3, a scale of 2.5
         * zooms out to 1 and 1.5 zooms in to 3 at the tap.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            ItemEnlargeImageView view = getCurrentImageView();
            if (view != null) {
                if (view.baseScale < 1) {
                    if (view.getScale() > 2.0f) {
                        view.zoomTo(1.0f);
                    } else {
                        view.zoomAndCenter(3.0f, e.getX(), e.getY());
                    }
                } else {
                    if (view.getScale() > (view.minScale + view.maxScale) / 2f) {
                        view.zoomTo(view.minScale);
                    } else {
                        view.zoomAndCenter(view.maxScale, e.getX(), e.getY());
                    }
                }
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            if (!isScaling) {
                ItemEnlargeImageView view = getCurrentImageView();

                if (view != null) {
                    // Scroll distances are old minus new position, so they are negated to move the
                    // image with the finger. center then stops it from being dragged off its
                    // edges.
                    view.translateAndRefresh(-distanceX, -distanceY);
                    view.center(true, true);
                }
            }
            return true;
        }
    }

    /**
     * Callback that takes over a bitmap once this view no longer shows it.
     */
    public interface BitmapRecycler {
        void recycleBitmap(Bitmap bitmap);
    }
}
