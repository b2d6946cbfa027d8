/*
 * Forwards a long click on the avatar of a left-side ESpace chat item to the item view's
 * onAvatarLongClick, after reporting the view to MobileDispatcher. create is the only way to get
 * an instance.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class LeftESpaceChatAvatarLongClickListener implements View.OnLongClickListener {

    private final LeftESpaceChatItemView itemView;

    private LeftESpaceChatAvatarLongClickListener(LeftESpaceChatItemView ref) {
        this.itemView = ref;
    }

    @Override
    public boolean onLongClick(View view) {
        // report the event to the monitoring agent
        List<Object> list = new ArrayList<>();
        list.add(view);
        MobileDispatcher.monitorListener(list,
                "com/selnotro/atwork/modules/chat/component/chat/LeftESpaceChatItemView$$Lambda$2", "onLongClick",
                "onLongClick(Landroid/view/View;)Z");
        // The handler's result goes back to Android, where true marks the long click as consumed
        // so no ordinary click follows.
        return itemView.onAvatarLongClick(view);
    }

    public static View.OnLongClickListener create(LeftESpaceChatItemView itemView) {
        return new LeftESpaceChatAvatarLongClickListener(itemView);
    }
}
