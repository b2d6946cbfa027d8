/*
 * Adapts a chat attachment dialog's Dropbox selection callback into a push call. The factory
 * captures the dialog, a ChatPushService entry and a Dropbox when the listener is made. When an
 * item is picked, those saved values go to ChatPushService.pushDropbox with the chosen icon.
 */
package com.selnotro.atwork.helper;

import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.modules.chat.component.AttachPopDialog;

final class DropboxListener implements AttachPopDialog.ChatDropboxCallback {

    private final AttachPopDialog chatModule;
    private final ChatPushService.Entry entry;
    private final Dropbox dropbox;

    private DropboxListener(AttachPopDialog chatModule, ChatPushService.Entry entry, Dropbox dropbox) {
        this.chatModule = chatModule;
        this.entry = entry;
        this.dropbox = dropbox;
    }

    public static AttachPopDialog.ChatDropboxCallback create(AttachPopDialog chatModule, ChatPushService.Entry entry,
                                                             Dropbox dropbox) {
        return new DropboxListener(chatModule, entry, dropbox);
    }

    @Override
    public void onItemSelected(String icon) {
        // The icon comes from the selection event; the dialog, entry and Dropbox are the values
        // fixed when create ran.
        ChatPushService.pushDropbox(chatModule, entry, dropbox, icon);
    }
}
