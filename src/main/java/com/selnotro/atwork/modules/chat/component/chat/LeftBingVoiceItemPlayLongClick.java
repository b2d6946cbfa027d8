/*
 * Long-press listener for the play control of a LeftBingVoiceChatItemView: it reports the press to
 * MobileDispatcher, then returns the answer from onVoiceLongClick.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class LeftBingVoiceItemPlayLongClick implements View.OnLongClickListener {
    private final LeftBingVoiceChatItemView chatItemView;

    private LeftBingVoiceItemPlayLongClick(LeftBingVoiceChatItemView leftBingVoiceChatItemView) {
        this.chatItemView = leftBingVoiceChatItemView;
    }

    /**
     * Each call makes a new listener; create is the only way to reach the private constructor.
     */
    public static View.OnLongClickListener create(LeftBingVoiceChatItemView leftBingVoiceChatItemView) {
        return new LeftBingVoiceItemPlayLongClick(leftBingVoiceChatItemView);
    }

    @Override
    public boolean onLongClick(View view) {
        List args = new ArrayList();
        args.add(view);
        // The pressed view is wrapped as the single list element and sent with labels for the
        // handler, method and descriptor.
        MobileDispatcher.monitorListener(args,
                "com/selnotro/atwork/modules/chat/component/chat/LeftBingVoiceChatItemView$$Lambda$6", "onLongClick", "onLongClick(Landroid/view/View;)Z");
        // True from onVoiceLongClick tells Android the long press was handled; false lets it
        // continue.
        return this.chatItemView.onVoiceLongClick(view);
    }
}
