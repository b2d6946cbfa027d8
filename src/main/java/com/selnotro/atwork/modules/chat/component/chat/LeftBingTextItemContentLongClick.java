/*
 * Long-press listener for a LeftBingTextChatItemView's content: each press is first reported to
 * MobileDispatcher, and then the item view decides whether the press is consumed.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class LeftBingTextItemContentLongClick implements View.OnLongClickListener {
    private final LeftBingTextChatItemView chatItemView;

    private LeftBingTextItemContentLongClick(LeftBingTextChatItemView leftBingTextChatItemView) {
        this.chatItemView = leftBingTextChatItemView;
    }

    public static View.OnLongClickListener create(LeftBingTextChatItemView leftBingTextChatItemView) {
        return new LeftBingTextItemContentLongClick(leftBingTextChatItemView);
    }

    @Override
    public boolean onLongClick(View view) {
        List args = new ArrayList();
        args.add(view);
        // The pressed view is the only element of a new list, sent with three label strings that
        // name the handler class path, the method and its signature.
        MobileDispatcher.monitorListener(args,
                "com/selnotro/atwork/modules/chat/component/chat/LeftBingTextChatItemView$$Lambda$6", "onLongClick", "onLongClick(Landroid/view/View;)Z");
        // The boolean from onContentLongClick goes straight back to Android, where true marks the
        // long press as consumed.
        return this.chatItemView.onContentLongClick(view);
    }
}
