/*
 * Stand-in for the photo-edit library cn.jarlen.photoedit (not served by any registry): the
 * objects laid over a picture in its text editor. Only the members the app calls.
 */
package cn.jarlen.photoedit.operate;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Parcel;

/**
 * Something placed on the picture at a point (its centre).
 */
public abstract class ImageObject {

    protected float centerX;
    protected float centerY;
    protected boolean selected;

    protected ImageObject() {
    }

    protected ImageObject(Parcel in) {
        centerX = in.readFloat();
        centerY = in.readFloat();
    }

    protected void writeBase(Parcel dest) {
        dest.writeFloat(centerX);
        dest.writeFloat(centerY);
    }

    public void setCenter(float x, float y) {
        centerX = x;
        centerY = y;
    }

    /**
     * Where the object is drawn, in picture coordinates.
     */
    public abstract RectF getBounds();

    public abstract void draw(Canvas canvas);

    public boolean contains(float x, float y) {
        return getBounds().contains(x, y);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
