/*
 * Reports each long press on the title of a LeftBingVoiceChatItemView to MobileDispatcher, then
 * returns what onTitleLongClick answers.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Long-press listener for the title of a LeftBingVoiceChatItemView. It holds a strong
 * reference to the item view while attached.
 */
final class LeftBingVoiceItemTitleLongClick implements View.OnLongClickListener {
    private final LeftBingVoiceChatItemView chatItemView;

    private LeftBingVoiceItemTitleLongClick(LeftBingVoiceChatItemView leftBingVoiceChatItemView) {
        this.chatItemView = leftBingVoiceChatItemView;
    }

    /**
     * Builds a new listener for each call; because the constructor is private, listeners come only
     * from here.
     */
    public static View.OnLongClickListener create(LeftBingVoiceChatItemView leftBingVoiceChatItemView) {
        return new LeftBingVoiceItemTitleLongClick(leftBingVoiceChatItemView);
    }

    @Override
    public boolean onLongClick(View view) {
        List args = new ArrayList();
        args.add(view);
        // A new one-element list holding the pressed view is sent with the handler class path,
        // method name and descriptor.
        MobileDispatcher.monitorListener(args,
                "com/selnotro/atwork/modules/chat/component/chat/LeftBingVoiceChatItemView$$Lambda$7", "onLongClick", "onLongClick(Landroid/view/View;)Z");
        // The boolean is returned unchanged; true marks the long press as consumed, so Android
        // stops further handling of it.
        return this.chatItemView.onTitleLongClick(view);
    }
}
