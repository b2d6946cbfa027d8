package com.selnotro.atwork.modules.chat.component.chat;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports each click to the monitoring agent before the item view's content-click handler runs.
 */
final class LeftESpaceChatContentClickListener implements View.OnClickListener {

    private final LeftESpaceChatItemView itemView;

    private LeftESpaceChatContentClickListener(LeftESpaceChatItemView ref) {
        this.itemView = ref;
    }

    @Override
    public void onClick(View view) {
        // report the event to the monitoring agent
        List<Object> list = new ArrayList<>();
        list.add(view);
        // The strings name the item view's handler and its JVM method descriptor, so the agent
        // files the event under that view.
        MobileDispatcher.monitorListener(list,
                "com/selnotro/atwork/modules/chat/component/chat/LeftESpaceChatItemView$$Lambda$3", "onClick",
                "onClick(Landroid/view/View;)V");
        itemView.onContentClick(view);
    }

    /**
     * This is the only way to get an instance, because the constructor is private.
     */
    public static View.OnClickListener create(LeftESpaceChatItemView itemView) {
        return new LeftESpaceChatContentClickListener(itemView);
    }
}
