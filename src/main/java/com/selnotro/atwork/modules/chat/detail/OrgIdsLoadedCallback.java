/*
 * Binds a chat session to an OrganizationManager.OrgIdsCallback. The loaded id list then reaches
 * ChatListFragment.onOrgIdsLoaded paired with the session that asked for it.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.selnotro.atwork.helper.OrganizationManager;
import com.selnotro.atwork.infrastructure.model.ChatSession;

import java.util.List;

final class OrgIdsLoadedCallback implements OrganizationManager.OrgIdsCallback {
    private final ChatListFragment fragment;
    private final ChatSession item;

    private OrgIdsLoadedCallback(ChatListFragment fragment, ChatSession chatSession) {
        this.fragment = fragment;
        this.item = chatSession;
    }

    public static OrganizationManager.OrgIdsCallback create(ChatListFragment fragment, ChatSession chatSession) {
        return new OrgIdsLoadedCallback(fragment, chatSession);
    }

    @Override
    public void onOrgIdsLoaded(List list) {
        // The list is passed through unchanged and raw-typed, so its element type is whatever the
        // caller supplies.
        this.fragment.onOrgIdsLoaded(this.item, list);
    }
}
