/*
 * Carries a chat message through the organization lookup. shareMessage creates this callback with
 * the message, and when OrganizationManager reports the visible organizations,
 * onOrganizationsLoaded passes both to the activity's showInviteDialog.
 */
package com.selnotro.atwork.modules.aboutatwork.activity;

import com.selnotro.atwork.helper.OrganizationManager;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatMessage;

import java.util.List;

final class OrgInviteResultListener implements OrganizationManager.OrganizationListCallback {
    private final OrgInviteShareActivity activity;
    /**
     * Held until the list arrives, so the dialog shares the same message that was requested.
     */
    private final ChatMessage message;

    private OrgInviteResultListener(OrgInviteShareActivity activity, ChatMessage message) {
        this.activity = activity;
        this.message = message;
    }

    public static OrganizationManager.OrganizationListCallback create(OrgInviteShareActivity activity, ChatMessage message) {
        return new OrgInviteResultListener(activity, message);
    }

    @Override
    public void onOrganizationsLoaded(List list) {
        activity.showInviteDialog(message, list);
    }
}
