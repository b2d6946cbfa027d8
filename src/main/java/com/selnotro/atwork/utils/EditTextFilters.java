/*
 * Installs or removes length filtering on an EditText; both methods replace the whole filter
 * array, dropping any filters set before.
 */
package com.selnotro.atwork.utils;

import android.text.InputFilter;
import android.widget.EditText;

public class EditTextFilters {

    public static void setLengthFilter(EditText editText, int maxLength, boolean toastOnExceed) {
        editText.setFilters(new InputFilter[]{LengthInputFilter.create(maxLength, toastOnExceed)});
    }

    public static void clearFilters(EditText editText) {
        editText.setFilters(new InputFilter[]{});
    }
}
