/*
 * Click listener for the translate control of a RightTextChatItemView: each click is reported to
 * MobileDispatcher, then passed to onTranslateClick.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class RightTextItemTranslateClick implements View.OnClickListener {
    private final RightTextChatItemView chatItemView;

    private RightTextItemTranslateClick(RightTextChatItemView rightTextChatItemView) {
        this.chatItemView = rightTextChatItemView;
    }

    /**
     * Each call builds a new listener for the given item view; the constructor is private.
     */
    public static View.OnClickListener create(RightTextChatItemView rightTextChatItemView) {
        return new RightTextItemTranslateClick(rightTextChatItemView);
    }

    @Override
    public void onClick(View view) {
        List args = new ArrayList();
        args.add(view);
        // A new one-element list holding the clicked view is sent with the handler class path,
        // method name and descriptor.
        MobileDispatcher.monitorListener(args, "com/selnotro/atwork/modules/chat/component/chat/RightTextChatItemView$$Lambda$6",
                "onClick", "onClick(Landroid/view/View;)V");
        // Runs only once the monitor call has returned.
        this.chatItemView.onTranslateClick(view);
    }
}
