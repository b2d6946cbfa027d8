/*
 * Forwards clicks on a RightBurnChatItemView's content to its onContentClick. It first passes the
 * clicked view, in a one-element list, to MobileDispatcher.monitorListener.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class RightBurnContentClickListener implements View.OnClickListener {
    /**
     * The item view is set once by the constructor and receives each click.
     */
    private final RightBurnChatItemView chatItemView;

    private RightBurnContentClickListener(RightBurnChatItemView rightBurnChatItemView) {
        this.chatItemView = rightBurnChatItemView;
    }

    public static View.OnClickListener create(RightBurnChatItemView rightBurnChatItemView) {
        return new RightBurnContentClickListener(rightBurnChatItemView);
    }

    @Override
    public void onClick(View view) {
        List<Object> mobile_java_widths_params = new ArrayList<>();
        mobile_java_widths_params.add(view);
        // This runs before onContentClick, so the monitor receives the click even if the handler
        // throws.
        MobileDispatcher.monitorListener(mobile_java_widths_params,"com/selnotro/atwork/modules/chat/component/chat/RightBurnChatItemView$$Lambda$1","onClick","onClick(Landroid/view/View;)V");
        this.chatItemView.onContentClick(view);
    }
}
