/*
 * Forwards long presses to LeftBurnChatItemView.handleLongClick. It first reports the pressed
 * view, a class-name string, the method name and the signature to
 * MobileDispatcher.monitorListener.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class LeftBurnChatLongClickListener implements View.OnLongClickListener {

    private final LeftBurnChatItemView chatItemView;

    private LeftBurnChatLongClickListener(LeftBurnChatItemView chatItemView) {
        this.chatItemView = chatItemView;
    }

    public static View.OnLongClickListener create(LeftBurnChatItemView chatItemView) {
        return new LeftBurnChatLongClickListener(chatItemView);
    }

    @Override
    public boolean onLongClick(View v) {
        List<Object> list = new ArrayList<>();
        list.add(v);
        MobileDispatcher.monitorListener(list,
                "com/selnotro/atwork/modules/chat/component/chat/LeftBurnChatItemView$$Lambda$2", "onLongClick",
                "onLongClick(Landroid/view/View;)Z");
        // Returning handleLongClick's result lets the item view decide the outcome; when it
        // returns false, Android treats the long press as not consumed.
        return chatItemView.handleLongClick(v);
    }
}
