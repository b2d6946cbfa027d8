/*
 * Long-press listener for the content of a RightVoiceChatItemView: it reports the press to
 * MobileDispatcher, then returns what onContentLongClick answers.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class RightVoiceItemContentLongClick implements View.OnLongClickListener {
    private final RightVoiceChatItemView chatItemView;

    private RightVoiceItemContentLongClick(RightVoiceChatItemView rightVoiceChatItemView) {
        this.chatItemView = rightVoiceChatItemView;
    }

    /**
     * Makes a new listener on every call; create is the only way to reach the private constructor.
     */
    public static View.OnLongClickListener create(RightVoiceChatItemView rightVoiceChatItemView) {
        return new RightVoiceItemContentLongClick(rightVoiceChatItemView);
    }

    @Override
    public boolean onLongClick(View view) {
        List args = new ArrayList();
        args.add(view);
        // A new one-element list with the pressed view is sent along with the handler class path,
        // method name and descriptor.
        MobileDispatcher.monitorListener(args,
                "com/selnotro/atwork/modules/chat/component/chat/RightVoiceChatItemView$$Lambda$3", "onLongClick", "onLongClick(Landroid/view/View;)Z");
        // True from the item view tells Android the press was handled; false lets it continue.
        return this.chatItemView.onContentLongClick(view);
    }
}
