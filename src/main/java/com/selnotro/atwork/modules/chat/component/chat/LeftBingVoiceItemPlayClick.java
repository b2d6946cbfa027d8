/*
 * Click listener for the play control of a LeftBingVoiceChatItemView: each click is reported to
 * MobileDispatcher, then forwarded to onVoiceClick.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class LeftBingVoiceItemPlayClick implements View.OnClickListener {
    /**
     * Bound once at construction, so every play click this listener sees goes to this same item
     * view.
     */
    private final LeftBingVoiceChatItemView chatItemView;

    private LeftBingVoiceItemPlayClick(LeftBingVoiceChatItemView leftBingVoiceChatItemView) {
        this.chatItemView = leftBingVoiceChatItemView;
    }

    public static View.OnClickListener create(LeftBingVoiceChatItemView leftBingVoiceChatItemView) {
        return new LeftBingVoiceItemPlayClick(leftBingVoiceChatItemView);
    }

    @Override
    public void onClick(View view) {
        List args = new ArrayList();
        args.add(view);
        // A new one-element list with the clicked view is sent together with the handler class
        // path, method name and descriptor.
        MobileDispatcher.monitorListener(args,
                "com/selnotro/atwork/modules/chat/component/chat/LeftBingVoiceChatItemView$$Lambda$2", "onClick", "onClick(Landroid/view/View;)V");
        // Runs only after the monitor call returns.
        this.chatItemView.onVoiceClick(view);
    }
}
