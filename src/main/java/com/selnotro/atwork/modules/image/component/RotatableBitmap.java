/*
 * Pairs a bitmap with a rotation in degrees and derives its rotated size and drawing matrix. Width
 * and height swap when the rotation is an odd multiple of 90. createRotationMatrix moves the
 * bitmap's center to the origin, rotates it, and then moves it to the center of the rotated size.
 */
package com.selnotro.atwork.modules.image.component;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class RotatableBitmap {
    private int rotation;
    /**
     * The unrotated bitmap.
     */
    private Bitmap mBitmap;

    public RotatableBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        rotation = 0;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int getRotation() {
        return rotation;
    }
    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public Matrix createRotationMatrix() {
        Matrix matrix = new Matrix();

        if (rotation != 0) {
            // 将图片的中心移动到原点。
            matrix.preTranslate(-(mBitmap.getWidth() / 2), -(mBitmap.getHeight() / 2));
            // 绕原点进行图片旋转
            matrix.postRotate(rotation);
            // 将图片绕原点的中点移到画面中心
            matrix.postTranslate(getWidth() / 2, getHeight() / 2);
        }

        return matrix;
    }

    public boolean isSideways() {
        // Examples: 90 gives 1 (sideways), 180 gives 2 (upright), 270 gives 3 (sideways), and 45
        // gives 0 (upright), because of integer division.
        return ((rotation / 90) % 2 != 0);
    }

    public int getHeight() {
        return isSideways() ? mBitmap.getWidth() : mBitmap.getHeight();
    }

    public int getWidth() {
        return isSideways() ? mBitmap.getHeight() : mBitmap.getWidth();
    }

}
