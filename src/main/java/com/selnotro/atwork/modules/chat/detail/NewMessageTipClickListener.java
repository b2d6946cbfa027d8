/*
 * Reports each click to the MobileDispatcher monitor, then has the held ChatDetailFragment run
 * scrollToBottom with the clicked view.
 */
package com.selnotro.atwork.modules.chat.detail;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class NewMessageTipClickListener implements View.OnClickListener {
    private final ChatDetailFragment presenter;

    private NewMessageTipClickListener(ChatDetailFragment presenter) {
        this.presenter = presenter;
    }

    public static View.OnClickListener create(ChatDetailFragment presenter) {
        return new NewMessageTipClickListener(presenter);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // The monitor gets the clicked view as the only entry of its argument list; since the call
        // comes before scrollToBottom, an exception from it skips the scroll.
        List<Object> list = new ArrayList<>();
        list.add(view);
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/chat/fragment/ChatDetailFragment$$Lambda$23", "onClick", "onClick(Landroid/view/View;)V");
        this.presenter.scrollToBottom(view);
    }
}
