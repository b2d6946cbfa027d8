/*
 * Forwards a click on a left-side file chat detail view to its onItemClick, after reporting the
 * clicked view to MobileDispatcher. The private constructor leaves create as the only factory.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class LeftFileChatDetailClickListener implements View.OnClickListener {

    private final LeftFileChatDetailView itemView;

    private LeftFileChatDetailClickListener(LeftFileChatDetailView ref) {
        this.itemView = ref;
    }

    @Override
    public void onClick(View view) {
        // report the event to the monitoring agent
        List<Object> list = new ArrayList<>();
        list.add(view);
        // The last argument is the JVM descriptor of onClick: one View parameter and a void
        // result.
        MobileDispatcher.monitorListener(list,
                "com/selnotro/atwork/modules/chat/component/chat/LeftFileChatDetailView$$Lambda$1", "onClick",
                "onClick(Landroid/view/View;)V");
        itemView.onItemClick(view);
    }

    public static View.OnClickListener create(LeftFileChatDetailView itemView) {
        return new LeftFileChatDetailClickListener(itemView);
    }
}
