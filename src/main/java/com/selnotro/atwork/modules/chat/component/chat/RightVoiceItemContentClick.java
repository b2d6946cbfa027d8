/*
 * Click listener for the content of a RightVoiceChatItemView: each click is reported to
 * MobileDispatcher, then forwarded to onContentClick.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class RightVoiceItemContentClick implements View.OnClickListener {
    private final RightVoiceChatItemView chatItemView;

    private RightVoiceItemContentClick(RightVoiceChatItemView rightVoiceChatItemView) {
        this.chatItemView = rightVoiceChatItemView;
    }

    /**
     * Each call builds a new listener bound to the given item view; the constructor is private.
     */
    public static View.OnClickListener create(RightVoiceChatItemView rightVoiceChatItemView) {
        return new RightVoiceItemContentClick(rightVoiceChatItemView);
    }

    @Override
    public void onClick(View view) {
        List args = new ArrayList();
        args.add(view);
        // The clicked view is wrapped as the single list element and sent with the handler class
        // path, method name and descriptor.
        MobileDispatcher.monitorListener(args,
                "com/selnotro/atwork/modules/chat/component/chat/RightVoiceChatItemView$$Lambda$2", "onClick", "onClick(Landroid/view/View;)V");
        // Runs after the report, so the monitor call is made first even if onContentClick throws.
        this.chatItemView.onContentClick(view);
    }
}
