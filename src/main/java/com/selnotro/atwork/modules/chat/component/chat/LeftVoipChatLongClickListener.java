/*
 * A long-press listener for one LeftVoipChatItemView: it reports the press through
 * MobileDispatcher, then returns the result of onContentLongClick.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class LeftVoipChatLongClickListener implements View.OnLongClickListener {

    private final LeftVoipChatItemView itemView;

    private LeftVoipChatLongClickListener(final LeftVoipChatItemView itemView) {
        this.itemView = itemView;
    }

    public static View.OnLongClickListener create(final LeftVoipChatItemView itemView) {
        return new LeftVoipChatLongClickListener(itemView);
    }

    @Override
    public boolean onLongClick(final View v) {
        List<Object> list = new ArrayList<>();
        list.add(v);
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/chat/component/chat/LeftVoipChatItemView$$Lambda$2", "onLongClick", "onLongClick(Landroid/view/View;)Z");
        // Android treats a true result as a consumed long press and then skips the click for that
        // gesture.
        return itemView.onContentLongClick(v);
    }
}
