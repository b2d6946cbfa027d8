/*
 * Sends a long click on a left-side GIF chat item to onGifLongClick once MobileDispatcher has been
 * given the view. create is the only factory.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class LeftGifChatItemLongClickListener implements View.OnLongClickListener {

    private final LeftGifChatItemView itemView;

    private LeftGifChatItemLongClickListener(LeftGifChatItemView ref) {
        this.itemView = ref;
    }

    @Override
    public boolean onLongClick(View view) {
        // report the event to the monitoring agent
        List<Object> list = new ArrayList<>();
        list.add(view);
        MobileDispatcher.monitorListener(list,
                "com/selnotro/atwork/modules/chat/component/chat/LeftGifChatItemView$$Lambda$2", "onLongClick",
                "onLongClick(Landroid/view/View;)Z");
        // True from the handler tells Android the long click was consumed, so no ordinary click is
        // delivered for the same touch.
        return itemView.onGifLongClick(view);
    }

    public static View.OnLongClickListener create(LeftGifChatItemView itemView) {
        return new LeftGifChatItemLongClickListener(itemView);
    }
}
