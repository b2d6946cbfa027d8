/*
 * Reports each long press on the jump link to MobileDispatcher, then returns whatever
 * onJumpLongClick of the bound item view returns.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Long-press listener for the jump link of a LeftBingTextChatItemView.
 */
final class LeftBingTextItemJumpLongClick implements View.OnLongClickListener {
    private final LeftBingTextChatItemView chatItemView;

    private LeftBingTextItemJumpLongClick(LeftBingTextChatItemView leftBingTextChatItemView) {
        this.chatItemView = leftBingTextChatItemView;
    }

    public static View.OnLongClickListener create(LeftBingTextChatItemView leftBingTextChatItemView) {
        return new LeftBingTextItemJumpLongClick(leftBingTextChatItemView);
    }

    @Override
    public boolean onLongClick(View view) {
        List args = new ArrayList();
        args.add(view);
        // A new one-element list is built for each press, so no list state carries over between
        // calls.
        MobileDispatcher.monitorListener(args,
                "com/selnotro/atwork/modules/chat/component/chat/LeftBingTextChatItemView$$Lambda$8", "onLongClick", "onLongClick(Landroid/view/View;)Z");
        // The item view's answer decides consumption: true tells Android the long press was
        // handled, false lets it continue.
        return this.chatItemView.onJumpLongClick(view);
    }
}
