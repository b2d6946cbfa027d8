/*
 * Reports each click through MobileDispatcher, then calls onContentClick of the
 * MeetingNoticeItemView fixed at creation, passing the same view.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class MeetingNoticeClickListener implements View.OnClickListener {

    private final MeetingNoticeItemView itemView;

    private MeetingNoticeClickListener(final MeetingNoticeItemView itemView) {
        this.itemView = itemView;
    }

    /**
     * This is the only way to build the listener, since the constructor is private, and each call
     * returns a fresh instance.
     */
    public static View.OnClickListener create(final MeetingNoticeItemView itemView) {
        return new MeetingNoticeClickListener(itemView);
    }

    @Override
    public void onClick(final View v) {
        List<Object> list = new ArrayList<>();
        list.add(v);
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/chat/component/chat/MeetingNoticeItemView$$Lambda$1", "onClick", "onClick(Landroid/view/View;)V");
        itemView.onContentClick(v);
    }
}
