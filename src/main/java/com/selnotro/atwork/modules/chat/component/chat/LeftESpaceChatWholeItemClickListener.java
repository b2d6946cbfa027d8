package com.selnotro.atwork.modules.chat.component.chat;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Click listener for the whole item view, which forwards to its item handler rather than its
 * content handler.
 */
final class LeftESpaceChatWholeItemClickListener implements View.OnClickListener {

    private final LeftESpaceChatItemView itemView;

    private LeftESpaceChatWholeItemClickListener(LeftESpaceChatItemView ref) {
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
        return new LeftESpaceChatWholeItemClickListener(itemView);
    }
}
