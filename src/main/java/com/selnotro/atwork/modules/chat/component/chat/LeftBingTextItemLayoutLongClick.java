/*
 * Long-press listener for the item layout: it reports the press to MobileDispatcher, then lets
 * onLayoutLongClick of the bound LeftBingTextChatItemView decide whether it is consumed.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class LeftBingTextItemLayoutLongClick implements View.OnLongClickListener {
    private final LeftBingTextChatItemView chatItemView;

    private LeftBingTextItemLayoutLongClick(LeftBingTextChatItemView leftBingTextChatItemView) {
        this.chatItemView = leftBingTextChatItemView;
    }

    public static View.OnLongClickListener create(LeftBingTextChatItemView leftBingTextChatItemView) {
        return new LeftBingTextItemLayoutLongClick(leftBingTextChatItemView);
    }

    @Override
    public boolean onLongClick(View view) {
        List args = new ArrayList();
        args.add(view);
        // The view is wrapped in a new list and sent with the handler class path, the method name
        // and its JVM descriptor.
        MobileDispatcher.monitorListener(args,
                "com/selnotro/atwork/modules/chat/component/chat/LeftBingTextChatItemView$$Lambda$5", "onLongClick", "onLongClick(Landroid/view/View;)Z");
        // The result is returned unchanged; true tells Android the press was handled.
        return this.chatItemView.onLayoutLongClick(view);
    }
}
