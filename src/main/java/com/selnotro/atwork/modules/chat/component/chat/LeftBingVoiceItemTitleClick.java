/*
 * Reports each title click on a LeftBingVoiceChatItemView to MobileDispatcher, then forwards it to
 * that view's onTitleClick.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Click listener for the title of a LeftBingVoiceChatItemView.
 */
final class LeftBingVoiceItemTitleClick implements View.OnClickListener {
    /**
     * Set once in the private constructor; create is the only entry point, so each listener stays
     * tied to one item view.
     */
    private final LeftBingVoiceChatItemView chatItemView;

    private LeftBingVoiceItemTitleClick(LeftBingVoiceChatItemView leftBingVoiceChatItemView) {
        this.chatItemView = leftBingVoiceChatItemView;
    }

    public static View.OnClickListener create(LeftBingVoiceChatItemView leftBingVoiceChatItemView) {
        return new LeftBingVoiceItemTitleClick(leftBingVoiceChatItemView);
    }

    @Override
    public void onClick(View view) {
        List args = new ArrayList();
        args.add(view);
        // The clicked view is the only list element, paired with the handler class path, method
        // name and JVM descriptor.
        MobileDispatcher.monitorListener(args,
                "com/selnotro/atwork/modules/chat/component/chat/LeftBingVoiceChatItemView$$Lambda$3", "onClick", "onClick(Landroid/view/View;)V");
        // Forwarding follows the report, so onTitleClick runs after the monitor call even when the
        // two share state.
        this.chatItemView.onTitleClick(view);
    }
}
