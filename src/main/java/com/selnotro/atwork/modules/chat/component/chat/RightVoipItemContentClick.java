/*
 * Click listener for the content of a RightVoipChatItemView: each click is reported to
 * MobileDispatcher, then forwarded to onContentClick.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class RightVoipItemContentClick implements View.OnClickListener {
    private final RightVoipChatItemView chatItemView;

    private RightVoipItemContentClick(RightVoipChatItemView rightVoipChatItemView) {
        this.chatItemView = rightVoipChatItemView;
    }

    /**
     * Each call makes a new listener bound to the given item view; the constructor is private.
     */
    public static View.OnClickListener create(RightVoipChatItemView rightVoipChatItemView) {
        return new RightVoipItemContentClick(rightVoipChatItemView);
    }

    @Override
    public void onClick(View view) {
        List args = new ArrayList();
        args.add(view);
        // The clicked view is the sole list element, sent with the handler class path, method name
        // and JVM descriptor.
        MobileDispatcher.monitorListener(args,
                "com/selnotro/atwork/modules/chat/component/chat/RightVoipChatItemView$$Lambda$1", "onClick", "onClick(Landroid/view/View;)V");
        // Runs only after the monitor call returns, so the report comes first.
        this.chatItemView.onContentClick(view);
    }
}
