/*
 * Forwards clicks to LeftBusinessCardShareChatItemView.handleClick after giving
 * MobileDispatcher.monitorListener the clicked view, a class-name string, the method name and the
 * signature.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class LeftBusinessCardShareClickListener implements View.OnClickListener {

    private final LeftBusinessCardShareChatItemView cardItemView;

    private LeftBusinessCardShareClickListener(LeftBusinessCardShareChatItemView cardItemView) {
        this.cardItemView = cardItemView;
    }

    public static View.OnClickListener create(LeftBusinessCardShareChatItemView cardItemView) {
        return new LeftBusinessCardShareClickListener(cardItemView);
    }

    @Override
    public void onClick(View v) {
        // A new one-element list holding just the clicked view is built for every click and handed
        // to the monitor.
        List<Object> list = new ArrayList<>();
        list.add(v);
        MobileDispatcher.monitorListener(list,
                "com/selnotro/atwork/modules/chat/component/chat/LeftBusinessCardShareChatItemView$$Lambda$1",
                "onClick", "onClick(Landroid/view/View;)V");
        cardItemView.handleClick(v);
    }
}
