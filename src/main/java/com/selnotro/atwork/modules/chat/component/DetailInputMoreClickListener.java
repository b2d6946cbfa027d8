/*
 * Relays a click to ChatDetailInputView.onMoreClicked after reporting it to
 * MobileDispatcher.monitorListener. The constructor is private, so instances come only from
 * create, and each one is tied to one input view.
 */
package com.selnotro.atwork.modules.chat.component;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class DetailInputMoreClickListener implements View.OnClickListener {
    private final ChatDetailInputView inputView;

    private DetailInputMoreClickListener(ChatDetailInputView inputView) {
        this.inputView = inputView;
    }

    public static View.OnClickListener create(ChatDetailInputView inputView) {
        return new DetailInputMoreClickListener(inputView);
    }

    @Override
    public void onClick(View view) {
        // The handler's one argument, the clicked view, is passed to monitorListener as a list.
        // The report is made before the delegate runs.
        List list = new ArrayList();
        list.add(view);
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/chat/component/ChatDetailInputView$$Lambda$8", "onClick", "onClick(Landroid/view/View;)V");
        this.inputView.onMoreClicked(view);

    }
}
