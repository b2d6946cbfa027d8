package com.selnotro.atwork.modules.chat.component.chat;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * A second click listener for the same item view, which forwards to its content handler rather
 * than its item handler.
 */
final class LeftESpaceChatItemClickListener2 implements View.OnClickListener {

    private final LeftESpaceChatItemView itemView;

    private LeftESpaceChatItemClickListener2(LeftESpaceChatItemView ref) {
        this.itemView = ref;
    }

    @Override
    public void onClick(View view) {
        // report the event to the monitoring agent
        List<Object> list = new ArrayList<>();
        list.add(view);
        // The report goes to the agent before the handler runs and names the item view's handler,
        // not this class.
        MobileDispatcher.monitorListener(list,
                "com/selnotro/atwork/modules/chat/component/chat/LeftESpaceChatItemView$$Lambda$5", "onClick",
                "onClick(Landroid/view/View;)V");
        itemView.onItemClick(view);
    }

    /**
     * This is the only way to get an instance, because the constructor is private.
     */
    public static View.OnClickListener create(LeftESpaceChatItemView itemView) {
        return new LeftESpaceChatItemClickListener2(itemView);
    }
}
