/*
 * Relays a click to ChatSendStatusView.onStatusViewClicked after reporting it to
 * MobileDispatcher.monitorListener. The constructor is private, so instances come only from
 * create, and each one is bound to one status view.
 */
package com.selnotro.atwork.modules.chat.component;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class SendStatusClickListener implements View.OnClickListener {
    private final ChatSendStatusView statusView;

    private SendStatusClickListener(ChatSendStatusView statusView) {
        this.statusView = statusView;
    }

    public static View.OnClickListener create(ChatSendStatusView statusView) {
        return new SendStatusClickListener(statusView);
    }

    @Override
    public void onClick(View view) {
        // The view is packed into a one-element list, matching monitorListener's argument form.
        // The report is made before the delegate runs.
        List list = new ArrayList();
        list.add(view);
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/chat/component/ChatSendStatusView$$Lambda$1", "onClick", "onClick(Landroid/view/View;)V");
        this.statusView.onStatusViewClicked(view);

    }
}
