/*
 * Relays a click to ChatDetailInputView.onBurnClicked after reporting it to
 * MobileDispatcher.monitorListener. The constructor is private, so create is the only way to build
 * one, and each instance stays bound to the single input view it was given.
 */
package com.selnotro.atwork.modules.chat.component;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class DetailInputBurnClickListener implements View.OnClickListener {
    private final ChatDetailInputView inputView;

    private DetailInputBurnClickListener(ChatDetailInputView inputView) {
        this.inputView = inputView;
    }

    public static View.OnClickListener create(ChatDetailInputView inputView) {
        return new DetailInputBurnClickListener(inputView);
    }

    @Override
    public void onClick(View view) {
        // The clicked view goes into a one-element list because monitorListener takes the
        // handler's arguments as a list. The report runs before the delegate, so it is made
        // whatever the handler then does.
        List list = new ArrayList();
        list.add(view);
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/chat/component/ChatDetailInputView$$Lambda$7", "onClick", "onClick(Landroid/view/View;)V");
        this.inputView.onBurnClicked(view);

    }
}
