/*
 * Turns a click on a chat-info contact item into a call to that item's onRemoveClick, after first
 * reporting the click to MobileDispatcher.
 */
package com.selnotro.atwork.modules.contact.component;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class ChatInfoContactClickListener implements View.OnClickListener {
    private final ChatInfoContactItemView itemView;

    private ChatInfoContactClickListener(ChatInfoContactItemView chatInfoContactItemView) {
        this.itemView = chatInfoContactItemView;
    }

    /**
     * This is the only way to get an instance, because the constructor is private.
     */
    public static View.OnClickListener create(ChatInfoContactItemView chatInfoContactItemView) {
        return new ChatInfoContactClickListener(chatInfoContactItemView);
    }

    @Override
    public void onClick(View view) {
        // The clicked view goes into a one-element list. The list and fixed class, method and
        // signature strings go to MobileDispatcher.monitorListener before the item view handles
        // the click.
        List<Object> list = new ArrayList<>();
        list.add(view);
        MobileDispatcher.monitorListener(list,"com/selnotro/atwork/modules/contact/component/ChatInfoContactItemView$$Lambda$1","onClick","onClick(Landroid/view/View;)V");
        this.itemView.onRemoveClick(view);
    }
}
