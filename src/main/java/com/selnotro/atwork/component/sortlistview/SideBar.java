/*
 * Draws a vertical column of index letters and maps a touch anywhere on the view to the letter
 * under the finger. Each letter gets an equal slot of height, and onDraw and dispatchTouchEvent
 * compute the same slot size so the drawn letter and the hit letter line up. While the finger is
 * down, each move into a new slot reports that letter, shows it in the optional overlay and
 * highlights it. Up or cancel clears the highlight and hides the overlay. mChoose is the
 * highlighted slot, or -1 when there is none.
 */
package com.selnotro.atwork.component.sortlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Letter index beside a sorted list. Touching or sliding over a letter reports it to the
 * listener and shows it in the overlay text view while the finger is down.
 */
public class SideBar extends View {

    public static final String[] DEFAULT_LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private String[] mLetters = DEFAULT_LETTERS;

    private int mChoose = -1;

    private final Paint mPaint = new Paint();

    private TextView mTextDialog;

    private OnTouchingLetterChangedListener mListener;

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String letter);
    }

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextView(TextView textDialog) {
        mTextDialog = textDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    /**
     * Null or empty keeps the full A-Z index.
     */
    public void setLetters(String[] letters) {
        mLetters = null == letters || 0 == letters.length ? DEFAULT_LETTERS : letters;
        // Clears the highlight, since the old index may not exist in the new list.
        mChoose = -1;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // Slots are sized for at least the 27 default letters, so a shorter custom list keeps the
        // default spacing and leaves space at the bottom instead of spreading out.
        int singleHeight = height / Math.max(DEFAULT_LETTERS.length, mLetters.length);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics());
        for (int i = 0; i < mLetters.length; i++) {
            // Reset for each letter because the chosen one uses a different color and typeface.
            mPaint.reset();
            mPaint.setAntiAlias(true);
            mPaint.setTextSize(textSize);
            mPaint.setColor(i == mChoose ? Color.parseColor("#FF1E88E5") : Color.parseColor("#FF616161"));
            mPaint.setTypeface(i == mChoose ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            float x = width / 2f - mPaint.measureText(mLetters[i]) / 2f;
            // Baseline at the bottom of slot i; a 540 px view gives 20 px slots, so letter 3 is
            // drawn at y = 80.
            float y = singleHeight * i + singleHeight;
            canvas.drawText(mLetters[i], x, y, mPaint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Must match the slot size in onDraw, or touches would map to the wrong letter.
        int singleHeight = getHeight() / Math.max(DEFAULT_LETTERS.length, mLetters.length);
        // A zero height before layout gives -1, which the range check below skips; a touch below
        // the last letter gives an index past the end and is skipped as well.
        int index = 0 == singleHeight ? -1 : (int) (event.getY() / singleHeight);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mChoose = -1;
                invalidate();
                if (null != mTextDialog) {
                    mTextDialog.setVisibility(View.INVISIBLE);
                }
                break;

            default:
                // Only a change of slot is reported, so sliding within one letter fires once.
                if (index != mChoose && 0 <= index && index < mLetters.length) {
                    if (null != mListener) {
                        mListener.onTouchingLetterChanged(mLetters[index]);
                    }
                    if (null != mTextDialog) {
                        mTextDialog.setText(mLetters[index]);
                        mTextDialog.setVisibility(View.VISIBLE);
                    }
                    mChoose = index;
                    invalidate();
                }
                break;
        }
        // Consumes every event, so the view keeps the whole gesture from ACTION_DOWN on; handling
        // happens here, before onTouchEvent or any touch listener.
        return true;
    }
}
