/*
 * Implements VpnListeners.CompletionCallback by capturing a chat session and a
 * WebViewControlAction. ChatListFragment.onVpnComplete receives both once completion fires.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.modules.vpn.VpnListeners;

final class WebViewActionCallback implements VpnListeners.CompletionCallback {
    private final ChatListFragment fragment;
    private final ChatSession item;
    private final WebViewControlAction action;

    private WebViewActionCallback(ChatListFragment fragment, ChatSession chatSession, WebViewControlAction webViewControlAction) {
        this.fragment = fragment;
        this.item = chatSession;
        this.action = webViewControlAction;
    }

    public static VpnListeners.CompletionCallback create(ChatListFragment fragment, ChatSession chatSession, WebViewControlAction webViewControlAction) {
        return new WebViewActionCallback(fragment, chatSession, webViewControlAction);
    }

    @Override
    public void onComplete() {
        // onComplete carries no data of its own, so everything the fragment needs has to be
        // captured at create time.
        this.fragment.onVpnComplete(this.item, this.action);
    }
}
