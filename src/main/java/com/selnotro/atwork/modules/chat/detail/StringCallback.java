/*
 * Binds a chat session to an AttachPopDialog callback. The chosen menu label then reaches
 * ChatListFragment.onSessionPopItemSelected together with that session.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.modules.chat.component.AttachPopDialog;

final class StringCallback implements AttachPopDialog.ChatDropboxCallback {
    private final ChatListFragment fragment;
    private final ChatSession item;

    private StringCallback(ChatListFragment fragment, ChatSession chatSession) {
        this.fragment = fragment;
        this.item = chatSession;
    }

    public static AttachPopDialog.ChatDropboxCallback create(ChatListFragment fragment, ChatSession chatSession) {
        return new StringCallback(fragment, chatSession);
    }

    @Override
    public void onItemSelected(String item) {
        // Inside this method, item is the selected label and shadows the field, so this.item is
        // the session.
        this.fragment.onSessionPopItemSelected(this.item, item);
    }
}
