/*
 * Sends a click on a left-side GIF chat item to the view's onGifClick once MobileDispatcher has
 * been given the clicked view. create is the only factory.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class LeftGifChatItemClickListener implements View.OnClickListener {

    private final LeftGifChatItemView itemView;

    private LeftGifChatItemClickListener(LeftGifChatItemView ref) {
        this.itemView = ref;
    }

    @Override
    public void onClick(View view) {
        // report the event to the monitoring agent
        List<Object> list = new ArrayList<>();
        list.add(view);
        // The clicked view goes in as the sole list element, next to the listener, method and
        // descriptor names.
        MobileDispatcher.monitorListener(list,
                "com/selnotro/atwork/modules/chat/component/chat/LeftGifChatItemView$$Lambda$1", "onClick",
                "onClick(Landroid/view/View;)V");
        itemView.onGifClick(view);
    }

    public static View.OnClickListener create(LeftGifChatItemView itemView) {
        return new LeftGifChatItemClickListener(itemView);
    }
}
