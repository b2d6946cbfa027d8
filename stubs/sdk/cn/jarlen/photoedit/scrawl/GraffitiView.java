/*
 * Stand-in for the photo-edit library cn.jarlen.photoedit (not served by any registry): the view
 * the user doodles on. Members the app calls keep their obfuscated names (aV, bd).
 */
package cn.jarlen.photoedit.scrawl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the picture; each touch stroke draws a line in the current colour over it. The view is
 * sized to the picture, so strokes land one to one on its pixels.
 */
public class GraffitiView extends View {

    private static final class Stroke {
        final Path path = new Path();
        final Paint paint;

        Stroke(int color, float width) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setColor(color);
            paint.setStrokeWidth(width);
        }
    }

    private Bitmap bitmap;
    private final List<Stroke> strokes = new ArrayList<>();
    private Stroke current;
    private int color = 0xFFFF0000;

    public GraffitiView(Context context) {
        super(context);
    }

    public GraffitiView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Whether anything was drawn.
     */
    public boolean aV() {
        return !strokes.isEmpty();
    }

    /**
     * Takes back the last stroke.
     */
    public void bd() {
        if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
            invalidate();
        }
    }

    /**
     * Drops every stroke (once they are drawn into the picture).
     */
    public void clearPath() {
        strokes.clear();
        current = null;
        invalidate();
    }

    /**
     * The picture with the strokes drawn on it.
     */
    public Bitmap getGraffitiBitmap() {
        if (null == bitmap) {
            return null;
        }
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        for (Stroke stroke : strokes) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (null != bitmap) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
        for (Stroke stroke : strokes) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = new Stroke(color, 6 * getResources().getDisplayMetrics().density);
                current.path.moveTo(x, y);
                strokes.add(current);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (null != current) {
                    current.path.lineTo(x, y);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (null != current) {
                    current.path.lineTo(x, y);
                    current = null;
                    invalidate();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
