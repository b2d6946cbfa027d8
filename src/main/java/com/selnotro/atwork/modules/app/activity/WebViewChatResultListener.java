/*
 * Organization-list callback that stores a chat message and an int when it is created. When
 * onOrganizationsLoaded fires, it passes both, along with the loaded list, to
 * WebViewActivity.onChatOrganizationsResult.
 */
package com.selnotro.atwork.modules.app.activity;

import com.selnotro.atwork.helper.OrganizationManager;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatMessage;

import java.util.List;

final class WebViewChatResultListener implements OrganizationManager.OrganizationListCallback {
    private final WebViewActivity activity;
    private final ChatMessage chatMessage;
    /**
     * Passed back untouched; this listener never reads or alters it, so its meaning lies with the
     * activity.
     */
    private final int value;

    private WebViewChatResultListener(WebViewActivity webViewActivity, ChatMessage chatMessage, int value) {
        this.activity = webViewActivity;
        this.chatMessage = chatMessage;
        this.value = value;
    }

    public static OrganizationManager.OrganizationListCallback create(WebViewActivity webViewActivity, ChatMessage chatMessage, int value) {
        return new WebViewChatResultListener(webViewActivity, chatMessage, value);
    }

    @Override
    public void onOrganizationsLoaded(List list) {
        this.activity.onChatOrganizationsResult(this.chatMessage, this.value, list);
    }
}
