/*
 * Relays a click to ChatDetailInputView.onVoiceClicked after reporting it to
 * MobileDispatcher.monitorListener. The constructor is private, so instances come only from
 * create, and each one holds one input view.
 */
package com.selnotro.atwork.modules.chat.component;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class DetailInputVoiceClickListener implements View.OnClickListener {
    private final ChatDetailInputView inputView;

    private DetailInputVoiceClickListener(ChatDetailInputView inputView) {
        this.inputView = inputView;
    }

    public static View.OnClickListener create(ChatDetailInputView inputView) {
        return new DetailInputVoiceClickListener(inputView);
    }

    @Override
    public void onClick(View view) {
        // The clicked view is wrapped in a list for monitorListener. The report is made before
        // onVoiceClicked runs.
        List list = new ArrayList();
        list.add(view);
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/chat/component/ChatDetailInputView$$Lambda$6", "onClick", "onClick(Landroid/view/View;)V");
        this.inputView.onVoiceClicked(view);

    }
}
