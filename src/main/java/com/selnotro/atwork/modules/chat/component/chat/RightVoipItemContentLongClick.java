/*
 * Long-press listener for the content of a RightVoipChatItemView: it reports the press to
 * MobileDispatcher, then returns what onContentLongClick answers.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class RightVoipItemContentLongClick implements View.OnLongClickListener {
    private final RightVoipChatItemView chatItemView;

    private RightVoipItemContentLongClick(RightVoipChatItemView rightVoipChatItemView) {
        this.chatItemView = rightVoipChatItemView;
    }

    /**
     * Returns a new listener per call; create is the only way to reach the private constructor.
     */
    public static View.OnLongClickListener create(RightVoipChatItemView rightVoipChatItemView) {
        return new RightVoipItemContentLongClick(rightVoipChatItemView);
    }

    @Override
    public boolean onLongClick(View view) {
        List args = new ArrayList();
        args.add(view);
        // A new one-element list holding the pressed view is sent with the handler class path,
        // method name and descriptor.
        MobileDispatcher.monitorListener(args,
                "com/selnotro/atwork/modules/chat/component/chat/RightVoipChatItemView$$Lambda$2", "onLongClick", "onLongClick(Landroid/view/View;)Z");
        // The boolean goes back to Android unchanged; true marks the long press as consumed.
        return this.chatItemView.onContentLongClick(view);
    }
}
