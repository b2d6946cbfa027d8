/*
 * Stand-in for the photo-edit library cn.jarlen.photoedit (not served by any registry): the view
 * that lays texts over a picture. Members the app calls keep their obfuscated names (aV, aQ, aR,
 * aS, f, a_2).
 */
package cn.jarlen.photoedit.operate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Shows the picture with text objects on it. A tap on a text selects it and asks the listener to
 * edit it; dragging moves it. The view is sized to the picture, so view and picture coordinates
 * are the same.
 */
public class MultiInputTextView extends View {

    /**
     * Told when a text is to be edited.
     */
    public interface a_2 {
        void a(TextObject object);
    }

    private Bitmap bitmap;
    private final List<ImageObject> objects = new ArrayList<>();
    private ImageObject selected;
    private TextObject editing;
    private boolean multiAdd;
    private int color = 0xFFFF0000;
    private a_2 listener;
    private float lastX;
    private float lastY;
    private boolean moved;

    public MultiInputTextView(Context context) {
        super(context);
    }

    public MultiInputTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    /**
     * Whether more than one text may be added.
     */
    public void setMultiAdd(boolean multiAdd) {
        this.multiAdd = multiAdd;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setOnEditTextListener(a_2 listener) {
        this.listener = listener;
    }

    /**
     * Adds a new text at (x, y) and asks for its words.
     */
    public void f(int x, int y) {
        if (!multiAdd && !objects.isEmpty()) {
            return;
        }
        TextObject text = new TextObject("", x, y, color, 24 * getResources().getDisplayMetrics().density);
        objects.add(text);
        select(text);
        invalidate();
        if (null != listener) {
            listener.a(text);
        }
    }

    public ImageObject getSelected() {
        return selected;
    }

    private void select(ImageObject object) {
        if (null != selected) {
            selected.setSelected(false);
        }
        selected = object;
        if (null != object) {
            object.setSelected(true);
        }
    }

    /**
     * Whether any text was laid on the picture.
     */
    public boolean aV() {
        for (ImageObject object : objects) {
            if (!(object instanceof TextObject) || ((TextObject) object).hasText()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes every text (once they are drawn into the picture).
     */
    public void aQ() {
        objects.clear();
        selected = null;
        editing = null;
        invalidate();
    }

    /**
     * The selected text is being edited: it is hidden until aS().
     */
    public void aR() {
        editing = selected instanceof TextObject ? (TextObject) selected : null;
        invalidate();
    }

    /**
     * The editing ended: texts left empty are dropped, the others shown again.
     */
    public void aS() {
        Iterator<ImageObject> iterator = objects.iterator();
        while (iterator.hasNext()) {
            ImageObject object = iterator.next();
            if (object instanceof TextObject && !((TextObject) object).hasText()) {
                if (object == selected) {
                    selected = null;
                }
                iterator.remove();
            }
        }
        editing = null;
        invalidate();
    }

    /**
     * The picture with the texts drawn on it (without selection marks).
     */
    public Bitmap getBitmapByView() {
        if (null == bitmap) {
            return null;
        }
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        for (ImageObject object : objects) {
            boolean wasSelected = object.isSelected();
            object.setSelected(false);
            if (!(object instanceof TextObject) || ((TextObject) object).hasText()) {
                object.draw(canvas);
            }
            object.setSelected(wasSelected);
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (null != bitmap) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
        for (ImageObject object : objects) {
            if (object != editing) {
                object.draw(canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                select(find(x, y));
                lastX = x;
                lastY = y;
                moved = false;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (null != selected && (Math.abs(x - lastX) > 4 || Math.abs(y - lastY) > 4 || moved)) {
                    moved = true;
                    RectF bounds = selected.getBounds();
                    selected.setCenter(bounds.centerX() + x - lastX, bounds.centerY() + y - lastY);
                    if (selected instanceof TextObject) {
                        ((TextObject) selected).commit();
                    }
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!moved && selected instanceof TextObject && null != listener) {
                    listener.a((TextObject) selected);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private ImageObject find(float x, float y) {
        for (int i = objects.size() - 1; i >= 0; i--) {
            if (objects.get(i).contains(x, y)) {
                return objects.get(i);
            }
        }
        return null;
    }
}
