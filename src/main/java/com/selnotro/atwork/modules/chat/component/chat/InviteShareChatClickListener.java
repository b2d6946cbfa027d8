/*
 * Reports each click on a LeftOrgInviteShareChatItemView through MobileDispatcher, then passes the
 * same view to that item's onContentClick. The item is fixed at creation.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class InviteShareChatClickListener implements View.OnClickListener {

    private final LeftOrgInviteShareChatItemView itemView;

    private InviteShareChatClickListener(final LeftOrgInviteShareChatItemView itemView) {
        this.itemView = itemView;
    }

    public static View.OnClickListener create(final LeftOrgInviteShareChatItemView itemView) {
        return new InviteShareChatClickListener(itemView);
    }

    @Override
    public void onClick(final View v) {
        // The argument list holds just the clicked view, matching the single View parameter named
        // in the descriptor string.
        List<Object> list = new ArrayList<>();
        list.add(v);
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/chat/component/chat/LeftOrgInviteShareChatItemView$$Lambda$1", "onClick", "onClick(Landroid/view/View;)V");
        itemView.onContentClick(v);
    }
}
