/*
 * Relays a click to ChatDetailInputView.onEditClicked after reporting it to
 * MobileDispatcher.monitorListener. The constructor is private, so instances come only from
 * create, and each one keeps the input view it was given.
 */
package com.selnotro.atwork.modules.chat.component;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class DetailInputEditClickListener implements View.OnClickListener {
    private final ChatDetailInputView inputView;

    private DetailInputEditClickListener(ChatDetailInputView inputView) {
        this.inputView = inputView;
    }

    public static View.OnClickListener create(ChatDetailInputView inputView) {
        return new DetailInputEditClickListener(inputView);
    }

    @Override
    public void onClick(View view) {
        // The view is wrapped in a list to match monitorListener's argument form. The report comes
        // first, so it is recorded before onEditClicked changes any state.
        List list = new ArrayList();
        list.add(view);
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/chat/component/ChatDetailInputView$$Lambda$3", "onClick", "onClick(Landroid/view/View;)V");
        this.inputView.onEditClicked(view);

    }
}
