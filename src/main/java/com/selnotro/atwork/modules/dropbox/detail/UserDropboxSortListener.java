/*
 * Forwards the dismissal of a SortedTimeAndNamePopup to DropboxFileFragment.onSortDismissed.
 */
package com.selnotro.atwork.modules.dropbox.detail;

import com.selnotro.atwork.modules.dropbox.component.SortedTimeAndNamePopup;

final class UserDropboxSortListener implements SortedTimeAndNamePopup.OnPopupDismissListener {
    private final DropboxFileFragment fragment;

    private UserDropboxSortListener(DropboxFileFragment fragment) {
        this.fragment = fragment;
    }

    public static SortedTimeAndNamePopup.OnPopupDismissListener create(DropboxFileFragment fragment) {
        return new UserDropboxSortListener(fragment);
    }

    @Override
    public void onDismiss() {
        // The callback carries no arguments, so the fragment must know the popup's outcome by some
        // other means.
        fragment.onSortDismissed();
    }
}
