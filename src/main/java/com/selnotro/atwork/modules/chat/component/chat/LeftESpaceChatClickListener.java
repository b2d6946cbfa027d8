/*
 * Each click is first reported to MobileDispatcher.monitorListener with the view, a class-name
 * string, the method name and the signature, and only then handed to the item view.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Click adapter that forwards taps to LeftESpaceChatItemView.onAvatarClick.
 */
final class LeftESpaceChatClickListener implements View.OnClickListener {

    private final LeftESpaceChatItemView chatItemView;

    private LeftESpaceChatClickListener(LeftESpaceChatItemView chatItemView) {
        this.chatItemView = chatItemView;
    }

    public static View.OnClickListener create(LeftESpaceChatItemView chatItemView) {
        return new LeftESpaceChatClickListener(chatItemView);
    }

    @Override
    public void onClick(View v) {
        List<Object> list = new ArrayList<>();
        list.add(v);
        // The list passed to the monitor holds exactly one element, the clicked view, and is
        // rebuilt on every click.
        MobileDispatcher.monitorListener(list,
                "com/selnotro/atwork/modules/chat/component/chat/LeftESpaceChatItemView$$Lambda$1", "onClick",
                "onClick(Landroid/view/View;)V");
        chatItemView.onAvatarClick(v);
    }
}
