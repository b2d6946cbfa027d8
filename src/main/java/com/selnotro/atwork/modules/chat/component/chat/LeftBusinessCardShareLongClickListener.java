/*
 * Forwards long presses to LeftBusinessCardShareChatItemView.handleLongClick, first passing the
 * view, a class-name string, the method name and the signature to
 * MobileDispatcher.monitorListener.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class LeftBusinessCardShareLongClickListener implements View.OnLongClickListener {

    private final LeftBusinessCardShareChatItemView cardItemView;

    private LeftBusinessCardShareLongClickListener(LeftBusinessCardShareChatItemView cardItemView) {
        this.cardItemView = cardItemView;
    }

    public static View.OnLongClickListener create(LeftBusinessCardShareChatItemView cardItemView) {
        return new LeftBusinessCardShareLongClickListener(cardItemView);
    }

    @Override
    public boolean onLongClick(View v) {
        List<Object> list = new ArrayList<>();
        list.add(v);
        MobileDispatcher.monitorListener(list,
                "com/selnotro/atwork/modules/chat/component/chat/LeftBusinessCardShareChatItemView$$Lambda$2",
                "onLongClick", "onLongClick(Landroid/view/View;)Z");
        // The card view's boolean is returned as is; false leaves the long press unconsumed for
        // the platform.
        return cardItemView.handleLongClick(v);
    }
}
