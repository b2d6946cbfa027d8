/*
 * Forwards each focus change to SearchFragment.handleFocusChange with the view and its new focus
 * state. Unlike the click and touch listeners here, it sends nothing to the monitoring dispatcher.
 */
package com.selnotro.atwork.modules.search.fragment;

import android.view.View;

final class SearchFocusChangeListener implements View.OnFocusChangeListener {
    private final SearchFragment owner;

    private SearchFocusChangeListener(SearchFragment owner) {
        this.owner = owner;
    }

    public static View.OnFocusChangeListener createFocusChangeListener(SearchFragment owner) {
        return new SearchFocusChangeListener(owner);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        owner.handleFocusChange(view, hasFocus);
    }

}
