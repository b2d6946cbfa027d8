/*
 * Click listener for the content of a RightTextChatItemView: each click is reported to
 * MobileDispatcher, then forwarded to onContentClick.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class RightTextItemContentClick implements View.OnClickListener {
    private final RightTextChatItemView chatItemView;

    private RightTextItemContentClick(RightTextChatItemView rightTextChatItemView) {
        this.chatItemView = rightTextChatItemView;
    }

    /**
     * Each call returns a new listener bound to the given item view; the constructor is private.
     */
    public static View.OnClickListener create(RightTextChatItemView rightTextChatItemView) {
        return new RightTextItemContentClick(rightTextChatItemView);
    }

    @Override
    public void onClick(View view) {
        List args = new ArrayList();
        args.add(view);
        // The clicked view is the only list element, sent with the handler class path, method name
        // and JVM descriptor.
        MobileDispatcher.monitorListener(args, "com/selnotro/atwork/modules/chat/component/chat/RightTextChatItemView$$Lambda$5",
                "onClick", "onClick(Landroid/view/View;)V");
        // Runs only after the monitor call returns.
        this.chatItemView.onContentClick(view);
    }
}
