/*
 * Relays a click to ChatDetailInputView.onEmoticonClicked after reporting it to
 * MobileDispatcher.monitorListener. The constructor is private, so instances come only from
 * create, and each one holds a fixed reference to its input view.
 */
package com.selnotro.atwork.modules.chat.component;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class DetailInputEmoticonClickListener implements View.OnClickListener {
    private final ChatDetailInputView inputView;

    private DetailInputEmoticonClickListener(ChatDetailInputView inputView) {
        this.inputView = inputView;
    }

    public static View.OnClickListener create(ChatDetailInputView inputView) {
        return new DetailInputEmoticonClickListener(inputView);
    }

    @Override
    public void onClick(View view) {
        // The single argument, the clicked view, is packed into a list for monitorListener. The
        // label and descriptor passed with it identify the handler being reported.
        List list = new ArrayList();
        list.add(view);
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/chat/component/ChatDetailInputView$$Lambda$9", "onClick", "onClick(Landroid/view/View;)V");
        this.inputView.onEmoticonClicked(view);

    }
}
