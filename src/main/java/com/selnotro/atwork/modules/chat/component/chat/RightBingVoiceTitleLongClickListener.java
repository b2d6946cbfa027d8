/*
 * Handles long presses on a RightBingVoiceChatItemView's title. The view is given in a list to
 * MobileDispatcher.monitorListener, then the result of onTitleLongClick is returned.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class RightBingVoiceTitleLongClickListener implements View.OnLongClickListener {
    /**
     * Final, so the listener keeps forwarding to the voice item view it was built for.
     */
    private final RightBingVoiceChatItemView chatItemView;

    private RightBingVoiceTitleLongClickListener(RightBingVoiceChatItemView rightBingVoiceChatItemView) {
        this.chatItemView = rightBingVoiceChatItemView;
    }

    public static View.OnLongClickListener create(RightBingVoiceChatItemView rightBingVoiceChatItemView) {
        return new RightBingVoiceTitleLongClickListener(rightBingVoiceChatItemView);
    }

    @Override
    public boolean onLongClick(View view) {
        List<Object> mobile_java_widths_params = new ArrayList<>();
        mobile_java_widths_params.add(view);
        MobileDispatcher.monitorListener(mobile_java_widths_params,"com/selnotro/atwork/modules/chat/component/chat/RightBingVoiceChatItemView$$Lambda$7","onLongClick","onLongClick(Landroid/view/View;)Z");
        // True consumes the long press under Android's rule, so the title click does not also
        // fire. False lets that click run after the press.
        return this.chatItemView.onTitleLongClick(view);
    }
}
