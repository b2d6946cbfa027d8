/*
 * VpnListeners completion callback. When onComplete fires, it calls
 * BaseTemplateActionView.handleTemplateAction with the session, key-value post and action items
 * captured at creation, and passes nothing from the callback itself.
 */
package com.selnotro.atwork.modules.chat.component;

import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatPost;
import com.selnotro.atwork.modules.vpn.VpnListeners;

import java.util.List;

final class TemplateSendAction implements VpnListeners.CompletionCallback {
    private final BaseTemplateActionView templateView;
    /**
     * The field names differ from their contents: message holds the ChatSession given as
     * chatMessage, and postMessage holds the ChatPost.KeyValue.
     */
    private final ChatSession message;
    private final ChatPost.KeyValue postMessage;
    /**
     * Only the reference is stored, so changes the caller makes to this list before onComplete are
     * seen by handleTemplateAction.
     */
    private final List items;

    private TemplateSendAction(BaseTemplateActionView templateView, ChatSession chatMessage, ChatPost.KeyValue keyValuePost, List actionItems) {
        this.templateView = templateView;
        this.message = chatMessage;
        this.postMessage = keyValuePost;
        this.items = actionItems;
    }

    public static VpnListeners.CompletionCallback create(BaseTemplateActionView templateView, ChatSession chatMessage, ChatPost.KeyValue keyValuePost, List actionItems) {
        return new TemplateSendAction(templateView, chatMessage, keyValuePost, actionItems);
    }

    @Override
    public void onComplete() {
        this.templateView.handleTemplateAction(this.message, this.postMessage, this.items);
    }
}
