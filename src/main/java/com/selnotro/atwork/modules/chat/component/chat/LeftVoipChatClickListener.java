/*
 * Reports each click through MobileDispatcher, then forwards it to onContentClick of the
 * LeftVoipChatItemView supplied to create.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class LeftVoipChatClickListener implements View.OnClickListener {

    /**
     * Set once by the factory, so all clicks go to this item.
     */
    private final LeftVoipChatItemView itemView;

    private LeftVoipChatClickListener(final LeftVoipChatItemView itemView) {
        this.itemView = itemView;
    }

    public static View.OnClickListener create(final LeftVoipChatItemView itemView) {
        return new LeftVoipChatClickListener(itemView);
    }

    @Override
    public void onClick(final View v) {
        // Each click builds its own one-element list holding the clicked view as the reported
        // argument.
        List<Object> list = new ArrayList<>();
        list.add(v);
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/chat/component/chat/LeftVoipChatItemView$$Lambda$1", "onClick", "onClick(Landroid/view/View;)V");
        itemView.onContentClick(v);
    }
}
