/*
 * Handles long presses on a RightBurnChatItemView's content. The view is given in a list to
 * MobileDispatcher.monitorListener, then onContentLongClick's answer is returned to Android.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class RightBurnContentLongClickListener implements View.OnLongClickListener {
    /**
     * Final, so this listener always reports for the one item view it was made with.
     */
    private final RightBurnChatItemView chatItemView;

    private RightBurnContentLongClickListener(RightBurnChatItemView rightBurnChatItemView) {
        this.chatItemView = rightBurnChatItemView;
    }

    public static View.OnLongClickListener create(RightBurnChatItemView rightBurnChatItemView) {
        return new RightBurnContentLongClickListener(rightBurnChatItemView);
    }

    @Override
    public boolean onLongClick(View view) {
        List<Object> mobile_java_widths_params = new ArrayList<>();
        mobile_java_widths_params.add(view);
        MobileDispatcher.monitorListener(mobile_java_widths_params,"com/selnotro/atwork/modules/chat/component/chat/RightBurnChatItemView$$Lambda$2","onLongClick","onLongClick(Landroid/view/View;)Z");
        // Under Android's rule, true consumes the long press so no click follows. False lets the
        // content click listener run after the press as well.
        return this.chatItemView.onContentLongClick(view);
    }
}
