/*
 * Forwards a long click on a left-side file chat detail view to its onItemLongClick, after
 * reporting the view to MobileDispatcher. Instances come only from create.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class LeftFileChatDetailLongClickListener implements View.OnLongClickListener {

    private final LeftFileChatDetailView itemView;

    private LeftFileChatDetailLongClickListener(LeftFileChatDetailView ref) {
        this.itemView = ref;
    }

    @Override
    public boolean onLongClick(View view) {
        // report the event to the monitoring agent
        List<Object> list = new ArrayList<>();
        list.add(view);
        MobileDispatcher.monitorListener(list,
                "com/selnotro/atwork/modules/chat/component/chat/LeftFileChatDetailView$$Lambda$2", "onLongClick",
                "onLongClick(Landroid/view/View;)Z");
        // Returning the handler's boolean to Android decides whether the long click is consumed.
        // True suppresses the click that would otherwise follow.
        return itemView.onItemLongClick(view);
    }

    public static View.OnLongClickListener create(LeftFileChatDetailView itemView) {
        return new LeftFileChatDetailLongClickListener(itemView);
    }
}
