/*
 * Adapts a long press on a view to LeftBingVoiceChatItemView.onJumpLongClick. It first hands the
 * pressed view, a class-name string, the method name and the method signature to
 * MobileDispatcher.monitorListener.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class LeftBingVoiceChatLongClickListener implements View.OnLongClickListener {

    private final LeftBingVoiceChatItemView chatItemView;

    private LeftBingVoiceChatLongClickListener(LeftBingVoiceChatItemView chatItemView) {
        this.chatItemView = chatItemView;
    }

    public static View.OnLongClickListener create(LeftBingVoiceChatItemView chatItemView) {
        return new LeftBingVoiceChatLongClickListener(chatItemView);
    }

    @Override
    public boolean onLongClick(View v) {
        List<Object> list = new ArrayList<>();
        list.add(v);
        MobileDispatcher.monitorListener(list,
                "com/selnotro/atwork/modules/chat/component/chat/LeftBingVoiceChatItemView$$Lambda$8", "onLongClick",
                "onLongClick(Landroid/view/View;)Z");
        // The boolean from onJumpLongClick is returned unchanged, so the item view alone decides
        // whether the long press is consumed.
        return chatItemView.onJumpLongClick(v);
    }
}
