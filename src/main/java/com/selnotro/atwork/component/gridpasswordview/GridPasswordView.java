/*
 * Shows a six-digit PIN as a row of six cells laid over an EditText that receives the real
 * keystrokes. Filters on the EditText strip non-digits and cap the length. The TextWatcher then
 * hands each new text to onPasswordChanged, which masks the filled cells and informs the listener.
 * Tapping the cells focuses the EditText and asks for the soft keyboard.
 */
package com.selnotro.atwork.component.gridpasswordview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;

/**
 * Six-cell PIN input. Only digits are taken, at most six; each typed digit shows as a dot in its
 * cell. The listener hears every change, and the sixth digit finishes the input.
 */
public class GridPasswordView extends FrameLayout {

    private static final int PASSWORD_LENGTH = 6;

    private static final String MASK = "\u25CF";

    private EditText inputView;

    private TextView[] cells = new TextView[PASSWORD_LENGTH];

    private OnPasswordChangedListener mListener;

    public interface OnPasswordChangedListener {
        /**
         * Any change of the typed digits, including deletes.
         */
        void onTextChanged(String psw);

        /**
         * The sixth digit was typed.
         */
        void onInputFinish(String psw);
    }

    public GridPasswordView(Context context) {
        super(context);
        initViews(context);
    }

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.component_grid_password, this);
        inputView = (EditText) view.findViewById(R.id.grid_password_input);
        LinearLayout cellLayout = (LinearLayout) view.findViewById(R.id.grid_password_cells);

        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            TextView cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            cell.setTextSize(18);
            cell.setTextColor(0xFF212121);
            cell.setBackgroundResource(R.drawable.component_grid_password_cell);
            // Zero width with weight 1 splits the row's width evenly among the six cells.
            cellLayout.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            cells[i] = cell;
        }

        // Filters run in array order, so non-digits are dropped before the length filter counts.
        // Pasting "12a34567" into an empty field keeps "123456".
        inputView.setFilters(new InputFilter[]{new DigitsOnlyFilter(), new InputFilter.LengthFilter(PASSWORD_LENGTH)});
        inputView.addTextChangedListener(new PasswordWatcher());
        // the cells lie over the input, so a tap on them opens the keyboard
        cellLayout.setOnClickListener(v -> showKeyboard());
    }

    private void showKeyboard() {
        // Focus comes first because showSoftInput acts on the view that holds focus.
        inputView.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm) {
            imm.showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
        mListener = listener;
    }

    private void onPasswordChanged(String password) {
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            // For "123" the first three cells show the mask and the last three are cleared, so a
            // delete also empties its cell.
            cells[i].setText(i < password.length() ? MASK : "");
        }
        // The cells are refreshed before this check, so the display updates even when no listener
        // is set.
        if (null == mListener) {
            return;
        }
        mListener.onTextChanged(password);
        // The length filter caps the text at six, so this fires each time the text reaches exactly
        // six digits, after onTextChanged has seen the same text. Deleting a digit and typing
        // again fires it again.
        if (PASSWORD_LENGTH == password.length()) {
            mListener.onInputFinish(password);
        }
    }

    private class PasswordWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Reading the whole text after each change lets the cells and the listener follow
            // inserts, deletes and pastes alike.
            onPasswordChanged(s.toString());
        }
    }

    /**
     * Drops every character of the input that is not a digit 0-9.
     */
    static final class DigitsOnlyFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // digits stays null while every character so far is a digit; the first non-digit
            // creates it, seeded with the digits that came before.
            StringBuilder digits = null;
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (c < '0' || c > '9') {
                    if (null == digits) {
                        // Example: for "1a2" the 'a' at index 1 seeds digits with "1", then '2' is
                        // appended, giving "12".
                        digits = new StringBuilder(source.subSequence(start, i));
                    }
                } else if (null != digits) {
                    digits.append(c);
                }
            }
            // null keeps the input as it is
            return null == digits ? null : digits.toString();
        }
    }
}
