/*
 * Reports each long press on a LeftOrgInviteShareChatItemView through MobileDispatcher, then lets
 * that item's onContentLongClick decide the outcome.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class InviteShareChatLongClickListener implements View.OnLongClickListener {

    private final LeftOrgInviteShareChatItemView itemView;

    private InviteShareChatLongClickListener(final LeftOrgInviteShareChatItemView itemView) {
        this.itemView = itemView;
    }

    public static View.OnLongClickListener create(final LeftOrgInviteShareChatItemView itemView) {
        return new InviteShareChatLongClickListener(itemView);
    }

    @Override
    public boolean onLongClick(final View v) {
        List<Object> list = new ArrayList<>();
        list.add(v);
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/chat/component/chat/LeftOrgInviteShareChatItemView$$Lambda$2", "onLongClick", "onLongClick(Landroid/view/View;)Z");
        // The item's boolean is returned unchanged. Under Android's long-click contract, true
        // marks the press as consumed, so no ordinary click follows.
        return itemView.onContentLongClick(v);
    }
}
