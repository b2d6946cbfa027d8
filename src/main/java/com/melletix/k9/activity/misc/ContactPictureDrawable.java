package com.melletix.k9.activity.misc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The picture shown for a contact that has none of its own: a disc in the fallback background
 * colour (a neutral grey when the theme gives none).
 */
public class ContactPictureDrawable extends Drawable {

    private static final int NEUTRAL_COLOR = 0xff9e9e9e;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ContactPictureDrawable(Context context, int defaultBgColor) {
        mPaint.setColor(defaultBgColor == 0 ? NEUTRAL_COLOR : defaultBgColor);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
