/*
 * Connects the save menu's AttachPopDialog back to GroupQrcodeFragment, pairing each chosen label
 * with the dialog that showed it.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.selnotro.atwork.modules.chat.component.AttachPopDialog;

final class SessionPopCallback implements AttachPopDialog.ChatDropboxCallback {
    private final GroupQrcodeFragment fragment;
    private final AttachPopDialog sessionPop;

    private SessionPopCallback(GroupQrcodeFragment fragment, AttachPopDialog attachPopDialog) {
        this.fragment = fragment;
        this.sessionPop = attachPopDialog;
    }

    public static AttachPopDialog.ChatDropboxCallback create(GroupQrcodeFragment fragment, AttachPopDialog attachPopDialog) {
        return new SessionPopCallback(fragment, attachPopDialog);
    }

    @Override
    public void onItemSelected(String item) {
        // Passing the dialog lets onSessionItemSelected dismiss it when cancel is chosen.
        this.fragment.onSessionItemSelected(this.sessionPop, item);
    }
}
