/*
 * Reports each click through MobileDispatcher, then forwards the clicked view to onVoiceClick of
 * the LeftVoiceChatItemView passed to create.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class LeftVoiceChatClickListener implements View.OnClickListener {

    private final LeftVoiceChatItemView itemView;

    private LeftVoiceChatClickListener(final LeftVoiceChatItemView itemView) {
        this.itemView = itemView;
    }

    public static View.OnClickListener create(final LeftVoiceChatItemView itemView) {
        return new LeftVoiceChatClickListener(itemView);
    }

    @Override
    public void onClick(final View v) {
        // Only the clicked view goes into the list, matching the one View parameter in the
        // descriptor passed alongside it.
        List<Object> list = new ArrayList<>();
        list.add(v);
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/chat/component/chat/LeftVoiceChatItemView$$Lambda$1", "onClick", "onClick(Landroid/view/View;)V");
        itemView.onVoiceClick(v);
    }
}
