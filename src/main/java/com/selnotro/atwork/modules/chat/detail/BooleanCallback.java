/*
 * Adapts a VpnListeners.StatusCallback to ChatListFragment by binding one chat session at creation
 * time. The boolean result then reaches onBooleanResult together with the session it belongs to.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.modules.vpn.VpnListeners;

final class BooleanCallback implements VpnListeners.StatusCallback {
    private final ChatListFragment owner;
    private final ChatSession item;

    private BooleanCallback(ChatListFragment owner, ChatSession chatSession) {
        this.owner = owner;
        this.item = chatSession;
    }

    public static VpnListeners.StatusCallback create(ChatListFragment owner, ChatSession chatSession) {
        return new BooleanCallback(owner, chatSession);
    }

    @Override
    public void onResult(boolean result) {
        // The stored session is passed first, unchanged, whatever the result is.
        this.owner.onBooleanResult(this.item, result);
    }
}
