/*
 * VpnListeners status callback. It passes the reported boolean to
 * BaseTemplateActionView.handleTemplateActionResult, together with the key-value post and action
 * items captured at creation. Unlike TemplateSendAction, it holds no ChatSession.
 */
package com.selnotro.atwork.modules.chat.component;

import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatPost;
import com.selnotro.atwork.modules.vpn.VpnListeners;

import java.util.List;

final class TemplateSendCallback implements VpnListeners.StatusCallback {
    private final BaseTemplateActionView templateView;
    private final ChatPost.KeyValue postMessage;
    private final List items;

    private TemplateSendCallback(BaseTemplateActionView templateView, ChatPost.KeyValue keyValuePost, List actionItems) {
        this.templateView = templateView;
        this.postMessage = keyValuePost;
        this.items = actionItems;
    }

    public static VpnListeners.StatusCallback create(BaseTemplateActionView templateView, ChatPost.KeyValue keyValuePost, List actionItems) {
        return new TemplateSendCallback(templateView, keyValuePost, actionItems);
    }

    @Override
    public void onResult(boolean status) {
        // status is forwarded unchanged as the last argument, so what true or false means is
        // decided by handleTemplateActionResult.
        this.templateView.handleTemplateActionResult(this.postMessage, this.items, status);
    }
}
