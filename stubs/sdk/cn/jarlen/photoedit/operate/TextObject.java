/*
 * Stand-in for the photo-edit library cn.jarlen.photoedit (not served by any registry): a text
 * laid over the picture. Only the members the app calls.
 */
package cn.jarlen.photoedit.operate;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A line of text in a colour and size, drawn centred on its point. commit() applies the text,
 * colour and size set; g(false) marks a text left empty (it is dropped by the view).
 */
public class TextObject extends ImageObject implements Parcelable {

    private String text = "";
    private int color = 0xFFFF0000;
    private float textSize = 48;
    private boolean hasText;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public TextObject(String text, float x, float y, int color, float textSize) {
        this.text = null == text ? "" : text;
        this.color = color;
        this.textSize = textSize;
        this.hasText = !this.text.isEmpty();
        setCenter(x, y);
        commit();
    }

    protected TextObject(Parcel in) {
        super(in);
        text = in.readString();
        color = in.readInt();
        textSize = in.readFloat();
        hasText = in.readByte() != 0;
        commit();
    }

    public String aX() {
        return text;
    }

    public void setText(String text) {
        this.text = null == text ? "" : text;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    /**
     * Whether the object holds text to keep.
     */
    public void g(boolean hasText) {
        this.hasText = hasText;
    }

    public boolean hasText() {
        return hasText;
    }

    /**
     * Applies the text, colour and size: the bounds follow the text's measure.
     */
    public void commit() {
        paint.setColor(color);
        paint.setTextSize(textSize);
        float width = paint.measureText(text.isEmpty() ? " " : text);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float height = metrics.descent - metrics.ascent;
        bounds.set(centerX - width / 2, centerY - height / 2, centerX + width / 2, centerY + height / 2);
    }

    @Override
    public RectF getBounds() {
        return bounds;
    }

    @Override
    public void draw(Canvas canvas) {
        paint.setColor(color);
        paint.setTextSize(textSize);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        canvas.drawText(text, bounds.left, bounds.top - metrics.ascent, paint);
        if (selected) {
            Paint frame = new Paint();
            frame.setStyle(Paint.Style.STROKE);
            frame.setStrokeWidth(2);
            frame.setColor(color);
            canvas.drawRect(bounds, frame);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeBase(dest);
        dest.writeString(text);
        dest.writeInt(color);
        dest.writeFloat(textSize);
        dest.writeByte(hasText ? (byte) 1 : (byte) 0);
    }

    public static final Creator<TextObject> CREATOR = new Creator<TextObject>() {
        @Override
        public TextObject createFromParcel(Parcel source) {
            return new TextObject(source);
        }

        @Override
        public TextObject[] newArray(int size) {
            return new TextObject[size];
        }
    };
}
