/*
 * Relays a click to ChatDetailInputView.onSendClicked after reporting it to
 * MobileDispatcher.monitorListener. The constructor is private, so instances come only from
 * create, and each one keeps the input view it was made with.
 */
package com.selnotro.atwork.modules.chat.component;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class DetailInputSendClickListener implements View.OnClickListener {
    private final ChatDetailInputView inputView;

    private DetailInputSendClickListener(ChatDetailInputView inputView) {
        this.inputView = inputView;
    }

    public static View.OnClickListener create(ChatDetailInputView inputView) {
        return new DetailInputSendClickListener(inputView);
    }

    @Override
    public void onClick(View view) {
        // The view is placed in a one-element list for monitorListener. This report always
        // precedes onSendClicked.
        List list = new ArrayList();
        list.add(view);
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/chat/component/ChatDetailInputView$$Lambda$2", "onClick", "onClick(Landroid/view/View;)V");
        this.inputView.onSendClicked(view);

    }
}
