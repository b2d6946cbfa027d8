/*
 * Reports each long press through MobileDispatcher, then returns whatever onVoiceLongClick of the
 * bound LeftVoiceChatItemView returns.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class LeftVoiceChatLongClickListener implements View.OnLongClickListener {

    private final LeftVoiceChatItemView itemView;

    private LeftVoiceChatLongClickListener(final LeftVoiceChatItemView itemView) {
        this.itemView = itemView;
    }

    /**
     * The private constructor keeps this factory the sole entry point.
     */
    public static View.OnLongClickListener create(final LeftVoiceChatItemView itemView) {
        return new LeftVoiceChatLongClickListener(itemView);
    }

    @Override
    public boolean onLongClick(final View v) {
        List<Object> list = new ArrayList<>();
        list.add(v);
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/chat/component/chat/LeftVoiceChatItemView$$Lambda$2", "onLongClick", "onLongClick(Landroid/view/View;)Z");
        // That boolean goes straight back to Android: true consumes the long press and suppresses
        // the following click, while false lets the click through.
        return itemView.onVoiceLongClick(v);
    }
}
