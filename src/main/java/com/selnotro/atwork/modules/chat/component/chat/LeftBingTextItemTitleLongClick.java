/*
 * Reports each long press on the title to MobileDispatcher, then returns the answer from
 * onTitleLongClick of the bound LeftBingTextChatItemView.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Long-press listener for the title of a LeftBingTextChatItemView.
 */
final class LeftBingTextItemTitleLongClick implements View.OnLongClickListener {
    /**
     * Assigned once in the private constructor; create builds a new listener on every call, so
     * listeners are never shared between item views.
     */
    private final LeftBingTextChatItemView chatItemView;

    private LeftBingTextItemTitleLongClick(LeftBingTextChatItemView leftBingTextChatItemView) {
        this.chatItemView = leftBingTextChatItemView;
    }

    public static View.OnLongClickListener create(LeftBingTextChatItemView leftBingTextChatItemView) {
        return new LeftBingTextItemTitleLongClick(leftBingTextChatItemView);
    }

    @Override
    public boolean onLongClick(View view) {
        List args = new ArrayList();
        args.add(view);
        // A new one-element list holding the pressed view is sent along with the handler class
        // path, method name and descriptor.
        MobileDispatcher.monitorListener(args,
                "com/selnotro/atwork/modules/chat/component/chat/LeftBingTextChatItemView$$Lambda$7", "onLongClick", "onLongClick(Landroid/view/View;)Z");
        // The item view alone decides consumption: true marks the long press as handled for
        // Android.
        return this.chatItemView.onTitleLongClick(view);
    }
}
