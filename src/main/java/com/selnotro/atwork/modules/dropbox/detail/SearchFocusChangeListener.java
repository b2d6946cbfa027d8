package com.selnotro.atwork.modules.dropbox.detail;

import android.view.View;

/**
 * Passes focus changes straight to onSearchFocusChange. Nothing is reported to the monitoring
 * agent. hasFocus is true when the view gains focus.
 */
final class SearchFocusChangeListener implements View.OnFocusChangeListener {
    private final DropboxSearchFragment fragment;

    private SearchFocusChangeListener(DropboxSearchFragment dropboxSearchFragment) {
        this.fragment = dropboxSearchFragment;
    }

    public static View.OnFocusChangeListener create(DropboxSearchFragment dropboxSearchFragment) {
        return new SearchFocusChangeListener(dropboxSearchFragment);
    }

    @Override // android.view.View.OnFocusChangeListener
    public void onFocusChange(View view, boolean hasFocus) {
        this.fragment.onSearchFocusChange(view, hasFocus);
    }
}
