/*
 * A selection callback for an AttachPopDialog. It hands the chosen item key back to the detail
 * fragment together with the dialog it belongs to, so the fragment can act on or dismiss that
 * dialog.
 */
package com.selnotro.atwork.modules.dropbox.detail;

import com.selnotro.atwork.modules.chat.component.AttachPopDialog;

final class MoreDialogSelectCallback implements AttachPopDialog.ChatDropboxCallback {

    private final FileDetailFragment fragment;
    private final AttachPopDialog dialog;

    private MoreDialogSelectCallback(FileDetailFragment fragment, AttachPopDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    public static AttachPopDialog.ChatDropboxCallback create(FileDetailFragment fragment, AttachPopDialog dialog) {
        return new MoreDialogSelectCallback(fragment, dialog);
    }

    @Override
    public void onItemSelected(String key) {
        fragment.onMoreDialogItemSelected(dialog, key);
    }
}
