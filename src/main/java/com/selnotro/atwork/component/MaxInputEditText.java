/*
 * EditText whose length limit counts code points through an InputFilter. setMaxInput installs that
 * filter and replaces any filters set before.
 */
package com.selnotro.atwork.component;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

import com.selnotro.atwork.R;
import com.selnotro.atwork.utils.ToastUtils;

/**
 * EditText that takes at most a set number of characters (code points, so an emoji counts once).
 * Input past the limit is cut; with the tip on, a toast names the limit.
 */
public class MaxInputEditText extends EditText {

    public MaxInputEditText(Context context) {
        super(context);
    }

    public MaxInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMaxInput(int maxInput, boolean showTip) {
        setFilters(new InputFilter[]{new MaxCodePointFilter(maxInput, showTip)});
    }

    static final class MaxCodePointFilter implements InputFilter {

        private final int mMax;

        private final boolean mShowTip;

        MaxCodePointFilter(int max, boolean showTip) {
            mMax = max;
            mShowTip = showTip;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // The text that stays after the edit: what precedes the replaced range plus what
            // follows it.
            String kept = dest.subSequence(0, dstart).toString() + dest.subSequence(dend, dest.length()).toString();
            // Room left for the new input. With max 5, kept text "abcd" and two emoji typed, room
            // is 1 and the input count is 2, so the tip fires and only the first emoji is kept.
            int room = mMax - kept.codePointCount(0, kept.length());
            String input = source.subSequence(start, end).toString();
            int inputCount = input.codePointCount(0, input.length());
            if (inputCount <= room) {
                // keep the input as it is
                return null;
            }
            if (mShowTip) {
                ToastUtils.showToastFormat(R.string.edit_text_letter_max, mMax);
            }
            // Room is zero or below when the kept text already fills the limit, and the whole
            // input is then dropped.
            if (room <= 0) {
                return "";
            }
            // offsetByCodePoints turns the room in code points into a char count, so a surrogate
            // pair is never split.
            return source.subSequence(start, start + input.offsetByCodePoints(0, room));
        }
    }
}
