/*
 * Pairs a message with the receipt info loaded for it. The message is fixed at creation, and when
 * MessageDetailLoader reports the ReceiptInfo, both go together to showMessageOptions on the
 * fragment.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.selnotro.atwork.infrastructure.newmessage.ReceiptInfo;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.modules.chat.search.MessageDetailLoader;

final class MessageListener implements MessageDetailLoader.MessageDetailCallback {
    /**
     * Kept here because onMessageLoaded receives only the receipt info, not the message it belongs
     * to.
     */
    private final PostMessage message;
    private final ChatDetailFragment presenter;

    private MessageListener(ChatDetailFragment presenter, PostMessage message) {
        this.presenter = presenter;
        this.message = message;
    }

    public static MessageDetailLoader.MessageDetailCallback create(ChatDetailFragment presenter, PostMessage message) {
        return new MessageListener(presenter, message);
    }

    @Override // com.selnotro.atwork.modules.chat.search.MessageDetailLoader.MessageDetailCallback
    public void onMessageLoaded(ReceiptInfo receiptInfo) {
        this.presenter.showMessageOptions(this.message, receiptInfo);
    }
}
