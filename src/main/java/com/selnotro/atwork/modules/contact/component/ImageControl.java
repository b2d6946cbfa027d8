/*
 * ImageView subclass whose three constructors only pass their arguments to ImageView. It declares
 * an empty ImageControlListener interface and fields for a draw matrix, an integer mode, a maximum
 * scale of 3.0, lock and enable flags, a last click time and a bitmap.
 */
package com.selnotro.atwork.modules.contact.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageControl extends ImageView {

    public interface ImageControlListener {

    }

    Matrix drawMatrix = null;
    private int mode = 0;
    float maxScale = 3.0f;

    Boolean scaleLocked = false;
    long lastClickTime = 0;

    Bitmap bitmap = null;

    Boolean scaleEnabled = true;
    Boolean moveEnabled = true;

    ImageControlListener stateListener = null;

    public ImageControl(Context context) {
        super(context);
    }

    public ImageControl(Context context, AttributeSet attrs) {
        super(context, attrs);

    }


    public ImageControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }
}
