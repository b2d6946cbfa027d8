/*
 * Forwards clicks on the voice element of a RightBingVoiceChatItemView to onVoiceClick. It first
 * hands the view, inside a one-element list, to MobileDispatcher.monitorListener.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class RightBingVoiceVoiceClickListener implements View.OnClickListener {
    /**
     * The voice item view is stored once, and every click from this listener goes to it.
     */
    private final RightBingVoiceChatItemView chatItemView;

    private RightBingVoiceVoiceClickListener(RightBingVoiceChatItemView rightBingVoiceChatItemView) {
        this.chatItemView = rightBingVoiceChatItemView;
    }

    public static View.OnClickListener create(RightBingVoiceChatItemView rightBingVoiceChatItemView) {
        return new RightBingVoiceVoiceClickListener(rightBingVoiceChatItemView);
    }

    @Override
    public void onClick(View view) {
        List<Object> mobile_java_widths_params = new ArrayList<>();
        mobile_java_widths_params.add(view);
        // The monitor call precedes onVoiceClick, so it is made even if voice handling throws.
        MobileDispatcher.monitorListener(mobile_java_widths_params,"com/selnotro/atwork/modules/chat/component/chat/RightBingVoiceChatItemView$$Lambda$2","onClick","onClick(Landroid/view/View;)V");
        this.chatItemView.onVoiceClick(view);
    }
}
