/*
 * Delivers a click on a left-side meeting notice chat item to onMeetingNoticeClick, first
 * reporting the clicked view to MobileDispatcher. Only create builds instances.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class LeftMeetingNoticeChatItemClickListener implements View.OnClickListener {

    private final LeftMeetingNoticeChatItemView itemView;

    private LeftMeetingNoticeChatItemClickListener(LeftMeetingNoticeChatItemView ref) {
        this.itemView = ref;
    }

    @Override
    public void onClick(View view) {
        // report the event to the monitoring agent
        List<Object> list = new ArrayList<>();
        list.add(view);
        MobileDispatcher.monitorListener(list,
                "com/selnotro/atwork/modules/chat/component/chat/LeftMeetingNoticeChatItemView$$Lambda$1", "onClick",
                "onClick(Landroid/view/View;)V");
        // Because this call comes last, the dispatcher records the click before the handler runs,
        // even if the handler throws.
        itemView.onMeetingNoticeClick(view);
    }

    public static View.OnClickListener create(LeftMeetingNoticeChatItemView itemView) {
        return new LeftMeetingNoticeChatItemClickListener(itemView);
    }
}
