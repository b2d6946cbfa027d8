/*
 * Binds one PostMessage to an AttachPopDialog callback. When a text item is selected, the
 * fragment's onMessageTextSubmitted receives both that message and the chosen text.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.modules.chat.component.AttachPopDialog;

final class MessageTextListener implements AttachPopDialog.ChatDropboxCallback {

    private final ChatDetailFragment fragment;
    /**
     * Captured at creation, so the callback always refers to the message it was created for.
     */
    private final PostMessage message;

    private MessageTextListener(ChatDetailFragment fragment, PostMessage message) {
        this.fragment = fragment;
        this.message = message;
    }

    public static AttachPopDialog.ChatDropboxCallback create(ChatDetailFragment fragment, PostMessage message) {
        return new MessageTextListener(fragment, message);
    }

    @Override
    public void onItemSelected(String text) {
        fragment.onMessageTextSubmitted(message, text);
    }
}
