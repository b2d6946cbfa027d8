/*
 * Long-press listener for the content of a RightTextChatItemView: it reports the press to
 * MobileDispatcher, then returns what onContentLongClick answers.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class RightTextItemContentLongClick implements View.OnLongClickListener {
    private final RightTextChatItemView chatItemView;

    private RightTextItemContentLongClick(RightTextChatItemView rightTextChatItemView) {
        this.chatItemView = rightTextChatItemView;
    }

    /**
     * Builds a new listener per call; the private constructor leaves this as the only entry point.
     */
    public static View.OnLongClickListener create(RightTextChatItemView rightTextChatItemView) {
        return new RightTextItemContentLongClick(rightTextChatItemView);
    }

    @Override
    public boolean onLongClick(View view) {
        List args = new ArrayList();
        args.add(view);
        // The pressed view is wrapped in a new one-element list and sent with labels naming
        // handler, method and descriptor.
        MobileDispatcher.monitorListener(args, "com/selnotro/atwork/modules/chat/component/chat/RightTextChatItemView$$Lambda$2",
                "onLongClick", "onLongClick(Landroid/view/View;)Z");
        // True from the item view tells Android the press was handled.
        return this.chatItemView.onContentLongClick(view);
    }
}
