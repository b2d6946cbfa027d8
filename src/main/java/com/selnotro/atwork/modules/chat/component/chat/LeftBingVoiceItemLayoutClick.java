/*
 * Click listener for the layout of a LeftBingVoiceChatItemView: each click is reported to
 * MobileDispatcher, then passed to onLayoutClick.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class LeftBingVoiceItemLayoutClick implements View.OnClickListener {
    private final LeftBingVoiceChatItemView chatItemView;

    private LeftBingVoiceItemLayoutClick(LeftBingVoiceChatItemView leftBingVoiceChatItemView) {
        this.chatItemView = leftBingVoiceChatItemView;
    }

    /**
     * Each call returns a new listener; the private constructor leaves create as the only way to
     * get one.
     */
    public static View.OnClickListener create(LeftBingVoiceChatItemView leftBingVoiceChatItemView) {
        return new LeftBingVoiceItemLayoutClick(leftBingVoiceChatItemView);
    }

    @Override
    public void onClick(View view) {
        List args = new ArrayList();
        args.add(view);
        // The view is wrapped in a new one-element list and sent with labels for the handler,
        // method and descriptor.
        MobileDispatcher.monitorListener(args,
                "com/selnotro/atwork/modules/chat/component/chat/LeftBingVoiceChatItemView$$Lambda$1", "onClick", "onClick(Landroid/view/View;)V");
        // Forwarding comes last, so the report always comes before the item view's handling.
        this.chatItemView.onLayoutClick(view);
    }
}
