/*
 * Stores the text as set in mOriginalText and shows a spaced copy; setText and setLetterSpacing
 * both rebuild the shown text through applyLetterSpacing. With spacing 0, or fewer than two
 * characters, the text goes to TextView unchanged. Otherwise a space is placed after every
 * character except the last and scaled horizontally, so spacing 4 shrinks each space to half its
 * width. The result is set as spannable text.
 */
package com.selnotro.atwork.component.textview;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that widens the gap between letters: a no-break space goes between every two
 * characters and is scaled by (spacing + 1) / 10. Spacing 0 (the default) shows the text as given.
 */
public class LetterSpacingTextView extends TextView {

    // no initialisers: TextView's constructor sets the text before they would run and overwrite it
    private float mLetterSpacing;

    /**
     * Text before spacing; getText returns the spaced copy instead.
     */
    private CharSequence mOriginalText;

    public LetterSpacingTextView(Context context) {
        super(context);
    }

    public LetterSpacingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LetterSpacingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public float getLetterSpacing() {
        return mLetterSpacing;
    }

    @Override
    public void setLetterSpacing(float letterSpacing) {
        mLetterSpacing = letterSpacing;
        applyLetterSpacing();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Null becomes empty so the rebuild always has a length to work with.
        mOriginalText = null == text ? "" : text;
        applyLetterSpacing(type);
    }

    private void applyLetterSpacing() {
        applyLetterSpacing(BufferType.NORMAL);
    }

    private void applyLetterSpacing(BufferType type) {
        CharSequence original = null == mOriginalText ? "" : mOriginalText;
        if (0 == mLetterSpacing || 2 > original.length()) {
            // Only this path keeps spans of the original; the spaced copy is built from plain
            // characters.
            super.setText(original, type);
            return;
        }

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < original.length(); i++) {
            builder.append(original.charAt(i));
            if (i + 1 < original.length()) {
                builder.append('\u00A0');
            }
        }
        SpannableString spacedText = new SpannableString(builder.toString());
        // The added spaces sit at odd positions: "abc" becomes a, space, b, space, c, so spans go
        // on 1 and 3.
        for (int i = 1; i < builder.length(); i += 2) {
            spacedText.setSpan(new ScaleXSpan((mLetterSpacing + 1) / 10), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        super.setText(spacedText, BufferType.SPANNABLE);
    }
}
