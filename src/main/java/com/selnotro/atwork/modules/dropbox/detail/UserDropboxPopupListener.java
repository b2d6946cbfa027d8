/*
 * Forwards a PopUpView item selection, both the item's title and its position, to
 * DropboxFileFragment.handlePopupSelect.
 */
package com.selnotro.atwork.modules.dropbox.detail;

import com.selnotro.atwork.component.popview.PopUpView;

final class UserDropboxPopupListener implements PopUpView.PopItemClickListener {
    private final DropboxFileFragment fragment;

    private UserDropboxPopupListener(DropboxFileFragment fragment) {
        this.fragment = fragment;
    }

    public static PopUpView.PopItemClickListener create(DropboxFileFragment fragment) {
        return new UserDropboxPopupListener(fragment);
    }

    @Override
    public void onItemSelected(String title, int position) {
        // Both values pass through unchanged, and unlike the click listeners nothing is reported
        // to the monitoring agent.
        fragment.handlePopupSelect(title, position);
    }
}
