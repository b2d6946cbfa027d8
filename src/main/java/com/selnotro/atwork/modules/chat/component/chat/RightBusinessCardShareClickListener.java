/*
 * Connects a business card share item view's click to its handler. It first gives the clicked
 * view, inside a one-element ArrayList, to MobileDispatcher.monitorListener together with fixed
 * class, method and descriptor strings.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwards clicks to onCardClick of the business card share item view given to create. Each
 * create call makes a new listener.
 */
final class RightBusinessCardShareClickListener implements View.OnClickListener {
    /**
     * Set once in the constructor; the listener cannot be rebound to another item view.
     */
    private final RightBusinessCardShareChatItemView chatItemView;

    private RightBusinessCardShareClickListener(RightBusinessCardShareChatItemView rightBusinessCardShareChatItemView) {
        this.chatItemView = rightBusinessCardShareChatItemView;
    }

    public static View.OnClickListener create(RightBusinessCardShareChatItemView rightBusinessCardShareChatItemView) {
        return new RightBusinessCardShareClickListener(rightBusinessCardShareChatItemView);
    }

    @Override
    public void onClick(View view) {
        List<Object> mobile_java_widths_params = new ArrayList<>();
        mobile_java_widths_params.add(view);
        // The monitor call comes before onCardClick, so it still runs if the card handler throws.
        // The fixed strings affect only what monitorListener receives, not the forward below.
        MobileDispatcher.monitorListener(mobile_java_widths_params,"com/selnotro/atwork/modules/chat/component/chat/RightBusinessCardShareChatItemView$$Lambda$1","onClick","onClick(Landroid/view/View;)V");
        this.chatItemView.onCardClick(view);
    }
}
