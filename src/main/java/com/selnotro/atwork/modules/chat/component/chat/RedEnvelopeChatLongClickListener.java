/*
 * A long-press listener for one LeftRedEnvelopeChatItemView that reports the press through
 * MobileDispatcher, then returns the item's onContentLongClick result.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class RedEnvelopeChatLongClickListener implements View.OnLongClickListener {

    private final LeftRedEnvelopeChatItemView itemView;

    private RedEnvelopeChatLongClickListener(final LeftRedEnvelopeChatItemView itemView) {
        this.itemView = itemView;
    }

    public static View.OnLongClickListener create(final LeftRedEnvelopeChatItemView itemView) {
        return new RedEnvelopeChatLongClickListener(itemView);
    }

    @Override
    public boolean onLongClick(final View v) {
        // Only the pressed view is placed in the argument list.
        List<Object> list = new ArrayList<>();
        list.add(v);
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/chat/component/chat/LeftRedEnvelopeChatItemView$$Lambda$2", "onLongClick", "onLongClick(Landroid/view/View;)Z");
        // The returned boolean reaches Android unchanged: true consumes the long press and no
        // click follows.
        return itemView.onContentLongClick(v);
    }
}
