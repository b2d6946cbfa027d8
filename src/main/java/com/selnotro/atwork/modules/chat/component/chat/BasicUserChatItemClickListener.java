/*
 * Turns a click on a basic user chat item into a call to the item view's onAvatarClicked, after
 * reporting the clicked view to MobileDispatcher. Only create can build one, since the constructor
 * is private.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class BasicUserChatItemClickListener implements View.OnClickListener {

    private final BasicUserChatItemView itemView;

    private BasicUserChatItemClickListener(BasicUserChatItemView ref) {
        this.itemView = ref;
    }

    @Override
    public void onClick(View view) {
        // report the event to the monitoring agent
        List<Object> list = new ArrayList<>();
        list.add(view);
        MobileDispatcher.monitorListener(list,
                "com/selnotro/atwork/modules/chat/component/chat/BasicUserChatItemView$$Lambda$1", "onClick",
                "onClick(Landroid/view/View;)V");
        // Runs after the report, so the dispatcher sees the click even if this handler throws.
        itemView.onAvatarClicked(view);
    }

    public static View.OnClickListener create(BasicUserChatItemView itemView) {
        return new BasicUserChatItemClickListener(itemView);
    }
}
