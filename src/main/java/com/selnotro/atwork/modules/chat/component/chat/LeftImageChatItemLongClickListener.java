/*
 * Routes a long click on a left-side image chat item to onImageLongClick, reporting the view to
 * MobileDispatcher first. Callers obtain instances through create.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class LeftImageChatItemLongClickListener implements View.OnLongClickListener {

    private final LeftImageChatItemView itemView;

    private LeftImageChatItemLongClickListener(LeftImageChatItemView ref) {
        this.itemView = ref;
    }

    @Override
    public boolean onLongClick(View view) {
        // report the event to the monitoring agent
        List<Object> list = new ArrayList<>();
        list.add(view);
        MobileDispatcher.monitorListener(list,
                "com/selnotro/atwork/modules/chat/component/chat/LeftImageChatItemView$$Lambda$2", "onLongClick",
                "onLongClick(Landroid/view/View;)Z");
        // The boolean goes back to Android: true consumes the long click and stops the follow-up
        // click, while false lets it through.
        return itemView.onImageLongClick(view);
    }

    public static View.OnLongClickListener create(LeftImageChatItemView itemView) {
        return new LeftImageChatItemLongClickListener(itemView);
    }
}
