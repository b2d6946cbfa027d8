/*
 * A search bar view. On construction it inflates the search layout into itself and caches the edit
 * field, clear button, underline and head container. It then wires the clear button to empty the
 * field and applies the theme's hint and text colors. Callers configure the hint, underline
 * visibility, background color and head focus through setters. They fetch the edit field and clear
 * button through getters to attach their own listeners. Both constructors run the same
 * initialization.
 */
package com.selnotro.atwork.modules.search.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selnotro.atwork.R;
import com.selnotro.theme.view.ThemeColors;

public class SearchHeadView extends LinearLayout {

    private EditText searchEditText;
    private RelativeLayout clearSearchButton;
    private View searchUnderLine;
    private LinearLayout headLayout;
    /**
     * Last hint resource id passed to setHint; stays -1 until setHint is first called.
     */
    private int hint = -1;

    public SearchHeadView(Context context) {
        super(context);
        this.initViews();
    }

    public SearchHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViews();
    }

    private void initViews() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.component_search, this);
        this.searchEditText = (EditText) view.findViewById(R.id.search_edit_text);
        this.clearSearchButton = (RelativeLayout) view.findViewById(R.id.rl_clear_search);
        this.searchUnderLine = view.findViewById(R.id.search_under_line);
        this.headLayout = (LinearLayout) view.findViewById(R.id.head_layout);

        // Clicking the clear button empties the field; focus and keyboard state are left as they
        // are.
        this.clearSearchButton.setOnClickListener(v -> clearSearchText(v));
        applyTextColors();

    }

    void clearSearchText(View v) {
        searchEditText.setText("");
    }

    /**
     * Hint and text colors come from ThemeColors at construction only, so a later theme change is
     * not picked up by an existing view.
     */
    private void applyTextColors() {
        searchEditText.setHintTextColor(ThemeColors.getSecondaryTextColor());
        searchEditText.setTextColor(ThemeColors.getEditTextColor());
    }

    /**
     * The argument is a string resource id, since it goes to EditText.setHint(int).
     */
    public void setHint(int hint) {
        this.hint = hint;
        this.searchEditText.setHint(hint);
    }

    /**
     * Expects a View visibility constant such as VISIBLE, INVISIBLE or GONE.
     */
    public void setSearchUnderlineVisible(int visible) {
        this.searchUnderLine.setVisibility(visible);
    }

    /**
     * The value is applied as a color int to the inner head layout, not as a resource to this
     * view.
     */
    public void setBackground(int resId) {
        this.headLayout.setBackgroundColor(resId);
    }

    public EditText getEditTextSearch() {
        return this.searchEditText;
    }

    public RelativeLayout getImageViewClearSearch() {
        return this.clearSearchButton;
    }

    public void disableHeadFocus() {
        this.headLayout.setFocusableInTouchMode(false);
    }


}
