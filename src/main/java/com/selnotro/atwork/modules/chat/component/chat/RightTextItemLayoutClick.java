/*
 * Click listener for the layout of a RightTextChatItemView: each click is reported to
 * MobileDispatcher, then passed to onLayoutClick.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class RightTextItemLayoutClick implements View.OnClickListener {
    private final RightTextChatItemView chatItemView;

    private RightTextItemLayoutClick(RightTextChatItemView rightTextChatItemView) {
        this.chatItemView = rightTextChatItemView;
    }

    /**
     * Returns a new listener tied to the given item view; create is the only way to build one.
     */
    public static View.OnClickListener create(RightTextChatItemView rightTextChatItemView) {
        return new RightTextItemLayoutClick(rightTextChatItemView);
    }

    @Override
    public void onClick(View view) {
        List args = new ArrayList();
        args.add(view);
        // The clicked view is the sole list element, paired with the handler class path, method
        // name and descriptor.
        MobileDispatcher.monitorListener(args, "com/selnotro/atwork/modules/chat/component/chat/RightTextChatItemView$$Lambda$4",
                "onClick", "onClick(Landroid/view/View;)V");
        // Forwarding comes after reporting, so the monitor call runs even if onLayoutClick throws.
        this.chatItemView.onLayoutClick(view);
    }
}
