/*
 * Caps an EditText's text at maxLength characters, cutting inserted text down to what fits and
 * optionally showing a toast whenever input is cut.
 */
package com.selnotro.atwork.utils;

import android.text.InputFilter;
import android.text.Spanned;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.utils.StringUtils;

final class LengthInputFilter implements InputFilter {

    private final int maxLength;
    private final boolean toastOnExceed;

    private LengthInputFilter(int maxLength, boolean toastOnExceed) {
        this.maxLength = maxLength;
        this.toastOnExceed = toastOnExceed;
    }

    public static InputFilter create(int maxLength, boolean toastOnExceed) {
        return new LengthInputFilter(maxLength, toastOnExceed);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {

        // The exemption is checked on the whole source, not only on start..end, and returning null
        // tells Android to accept the edit unchanged.
        if (StringUtils.isLengthExempt(source.toString())) {
            return null;
        }

        String sourceStr = source.subSequence(start, end).toString();

        // This is the length the field keeps once the replaced range dstart..dend is removed; e.g.
        // a dest of 8 chars replacing 2 leaves 6.
        int destExceptionLength = dest.length() - (dend - dstart);
        int guessLength = destExceptionLength + sourceStr.length();

        if (maxLength < guessLength) {
            if (toastOnExceed) {
                ToastUtils.showToastFormat(R.string.edit_text_letter_max, maxLength);
            }

            // Continuing the example with maxLength 10 and 6 inserted chars: guessLength is 12,
            // len is 4, and only the first 4 are kept; len is always shorter than sourceStr here
            // because guessLength exceeded maxLength.
            int len = maxLength - (destExceptionLength);
            if (len <= 0) {
                // Returning an empty string rejects the insertion entirely when the field is
                // already full.
                return "";
            }
            // sourceStr already starts at start, so cut from its beginning
            sourceStr = sourceStr.substring(0, len);
            return sourceStr;
        }

        return null;
    }
}
