/*
 * Long-press listener for the layout of a LeftBingVoiceChatItemView: it reports the press to
 * MobileDispatcher and returns what onLayoutLongClick answers.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class LeftBingVoiceItemLayoutLongClick implements View.OnLongClickListener {
    private final LeftBingVoiceChatItemView chatItemView;

    private LeftBingVoiceItemLayoutLongClick(LeftBingVoiceChatItemView leftBingVoiceChatItemView) {
        this.chatItemView = leftBingVoiceChatItemView;
    }

    /**
     * Builds a new listener bound to the given item view; the constructor is private, so this is
     * the only entry point.
     */
    public static View.OnLongClickListener create(LeftBingVoiceChatItemView leftBingVoiceChatItemView) {
        return new LeftBingVoiceItemLayoutLongClick(leftBingVoiceChatItemView);
    }

    @Override
    public boolean onLongClick(View view) {
        List args = new ArrayList();
        args.add(view);
        // The pressed view is the list's sole element, sent with the handler class path, method
        // name and descriptor.
        MobileDispatcher.monitorListener(args,
                "com/selnotro/atwork/modules/chat/component/chat/LeftBingVoiceChatItemView$$Lambda$5", "onLongClick", "onLongClick(Landroid/view/View;)Z");
        // The boolean goes back to Android unchanged; true marks the press as consumed.
        return this.chatItemView.onLayoutLongClick(view);
    }
}
