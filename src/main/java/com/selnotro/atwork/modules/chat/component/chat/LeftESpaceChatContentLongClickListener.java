package com.selnotro.atwork.modules.chat.component.chat;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Long-click listener for the content view, which forwards to its content handler rather than its
 * avatar handler.
 */
final class LeftESpaceChatContentLongClickListener implements View.OnLongClickListener {

    private final LeftESpaceChatItemView itemView;

    private LeftESpaceChatContentLongClickListener(LeftESpaceChatItemView ref) {
        this.itemView = ref;
    }

    @Override
    public boolean onLongClick(View view) {
        // report the event to the monitoring agent
        List<Object> list = new ArrayList<>();
        list.add(view);
        // The report goes to the agent before the handler runs and names the item view's handler,
        // not this class.
        MobileDispatcher.monitorListener(list,
                "com/selnotro/atwork/modules/chat/component/chat/LeftESpaceChatItemView$$Lambda$4", "onLongClick",
                "onLongClick(Landroid/view/View;)Z");
        // The handler's result is passed back, so it decides whether the long click is consumed.
        return itemView.onContentLongClick(view);
    }

    public static View.OnLongClickListener create(LeftESpaceChatItemView itemView) {
        return new LeftESpaceChatContentLongClickListener(itemView);
    }
}
