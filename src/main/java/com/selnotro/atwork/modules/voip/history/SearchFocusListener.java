/*
 * Forwards focus changes of the history screen's search field to
 * VoipHistoryFragment.onSearchFocusChanged, passing the view and the new focus state unchanged;
 * instances come only from create.
 */
package com.selnotro.atwork.modules.voip.history;

import android.view.View;

final class SearchFocusListener implements View.OnFocusChangeListener {
    private final VoipHistoryFragment fragment;

    private SearchFocusListener(VoipHistoryFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnFocusChangeListener create(VoipHistoryFragment fragment) {
        return new SearchFocusListener(fragment);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        fragment.onSearchFocusChanged(v, hasFocus);
    }
}
