/*
 * Reports each click through MobileDispatcher, then hands the clicked view to onContentClick of
 * the LeftRedEnvelopeChatItemView bound at creation.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class RedEnvelopeChatClickListener implements View.OnClickListener {

    private final LeftRedEnvelopeChatItemView itemView;

    private RedEnvelopeChatClickListener(final LeftRedEnvelopeChatItemView itemView) {
        this.itemView = itemView;
    }

    /**
     * The private constructor makes this the only way to build one.
     */
    public static View.OnClickListener create(final LeftRedEnvelopeChatItemView itemView) {
        return new RedEnvelopeChatClickListener(itemView);
    }

    @Override
    public void onClick(final View v) {
        // A fresh one-element list for each click carries the view as the reported argument.
        List<Object> list = new ArrayList<>();
        list.add(v);
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/chat/component/chat/LeftRedEnvelopeChatItemView$$Lambda$1", "onClick", "onClick(Landroid/view/View;)V");
        itemView.onContentClick(v);
    }
}
