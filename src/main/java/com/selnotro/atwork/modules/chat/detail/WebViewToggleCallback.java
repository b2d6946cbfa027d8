/*
 * Status counterpart of WebViewActionCallback. It keeps a chat session and a WebViewControlAction
 * and sends them, with the boolean result, to ChatListFragment.onVpnResult.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.modules.vpn.VpnListeners;

final class WebViewToggleCallback implements VpnListeners.StatusCallback {
    private final ChatListFragment fragment;
    private final ChatSession item;
    private final WebViewControlAction action;

    private WebViewToggleCallback(ChatListFragment fragment, ChatSession chatSession, WebViewControlAction webViewControlAction) {
        this.fragment = fragment;
        this.item = chatSession;
        this.action = webViewControlAction;
    }

    public static VpnListeners.StatusCallback create(ChatListFragment fragment, ChatSession chatSession, WebViewControlAction webViewControlAction) {
        return new WebViewToggleCallback(fragment, chatSession, webViewControlAction);
    }

    @Override
    public void onResult(boolean result) {
        // Arguments go in the order session, action, result. The result is the only value not
        // fixed at creation.
        this.fragment.onVpnResult(this.item, this.action, result);
    }
}
