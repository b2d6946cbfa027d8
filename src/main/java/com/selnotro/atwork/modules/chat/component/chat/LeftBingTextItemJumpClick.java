/*
 * Reports each jump-link click to MobileDispatcher, then hands it to onJumpClick of the item view
 * the listener was created with.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Click listener for the jump link of a LeftBingTextChatItemView. The constructor is private,
 * so create is the only entry point.
 */
final class LeftBingTextItemJumpClick implements View.OnClickListener {
    /**
     * Set once at construction, so every click this listener receives goes to this same item view.
     */
    private final LeftBingTextChatItemView chatItemView;

    private LeftBingTextItemJumpClick(LeftBingTextChatItemView leftBingTextChatItemView) {
        this.chatItemView = leftBingTextChatItemView;
    }

    public static View.OnClickListener create(LeftBingTextChatItemView leftBingTextChatItemView) {
        return new LeftBingTextItemJumpClick(leftBingTextChatItemView);
    }

    @Override
    public void onClick(View view) {
        List args = new ArrayList();
        args.add(view);
        // The clicked view is the sole list element; the strings give a class path, the method
        // name and its JVM descriptor.
        MobileDispatcher.monitorListener(args,
                "com/selnotro/atwork/modules/chat/component/chat/LeftBingTextChatItemView$$Lambda$4", "onClick", "onClick(Landroid/view/View;)V");
        // Runs only after the monitor call returns, so the report always comes before the item
        // view handles the click.
        this.chatItemView.onJumpClick(view);
    }
}
