/*
 * Long-press listener for the translate control of a RightTextChatItemView: it reports the press
 * to MobileDispatcher and returns the answer from onTranslateLongClick.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class RightTextItemTranslateLongClick implements View.OnLongClickListener {
    private final RightTextChatItemView chatItemView;

    private RightTextItemTranslateLongClick(RightTextChatItemView rightTextChatItemView) {
        this.chatItemView = rightTextChatItemView;
    }

    /**
     * Returns a new listener per call; the private constructor makes create the only entry point.
     */
    public static View.OnLongClickListener create(RightTextChatItemView rightTextChatItemView) {
        return new RightTextItemTranslateLongClick(rightTextChatItemView);
    }

    @Override
    public boolean onLongClick(View view) {
        List args = new ArrayList();
        args.add(view);
        // The pressed view is the list's only element, sent with labels for the handler, method
        // and JVM descriptor.
        MobileDispatcher.monitorListener(args, "com/selnotro/atwork/modules/chat/component/chat/RightTextChatItemView$$Lambda$3",
                "onLongClick", "onLongClick(Landroid/view/View;)Z");
        // The boolean goes back to Android unchanged; true marks the long press as consumed.
        return this.chatItemView.onTranslateLongClick(view);
    }
}
