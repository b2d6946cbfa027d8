/*
 * Adapts VpnListeners.StatusCallback for ChatListFragment by carrying one chat session. The
 * boolean outcome then reaches onToggleResult together with that session.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.modules.vpn.VpnListeners;

final class ToggleCallback implements VpnListeners.StatusCallback {
    private final ChatListFragment owner;
    private final ChatSession item;

    private ToggleCallback(ChatListFragment owner, ChatSession chatSession) {
        this.owner = owner;
        this.item = chatSession;
    }

    public static VpnListeners.StatusCallback create(ChatListFragment owner, ChatSession chatSession) {
        return new ToggleCallback(owner, chatSession);
    }

    @Override
    public void onResult(boolean result) {
        // Same shape as BooleanCallback, but the result is routed to onToggleResult instead.
        this.owner.onToggleResult(this.item, result);
    }
}
