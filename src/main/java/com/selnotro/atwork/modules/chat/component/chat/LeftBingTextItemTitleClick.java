/*
 * Reports each title click to MobileDispatcher and then forwards it to onTitleClick of the
 * LeftBingTextChatItemView passed to create.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Click listener for the title of a LeftBingTextChatItemView.
 */
final class LeftBingTextItemTitleClick implements View.OnClickListener {
    /**
     * Fixed at construction; create is the only caller of the private constructor, so each
     * listener serves exactly one item view.
     */
    private final LeftBingTextChatItemView chatItemView;

    private LeftBingTextItemTitleClick(LeftBingTextChatItemView leftBingTextChatItemView) {
        this.chatItemView = leftBingTextChatItemView;
    }

    public static View.OnClickListener create(LeftBingTextChatItemView leftBingTextChatItemView) {
        return new LeftBingTextItemTitleClick(leftBingTextChatItemView);
    }

    @Override
    public void onClick(View view) {
        List args = new ArrayList();
        args.add(view);
        // The view goes in as the list's only element, with labels naming the handler, the method
        // and its descriptor.
        MobileDispatcher.monitorListener(args,
                "com/selnotro/atwork/modules/chat/component/chat/LeftBingTextChatItemView$$Lambda$3", "onClick", "onClick(Landroid/view/View;)V");
        // Forwarding follows the report, so onTitleClick never runs before the monitor call has
        // returned.
        this.chatItemView.onTitleClick(view);
    }
}
