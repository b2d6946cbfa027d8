/*
 * Turns a view click into a call to onBackClick on the ChatDetailFragment passed to create. Before
 * that call, the clicked view goes to MobileDispatcher.monitorListener in a one-element list,
 * together with three fixed label strings.
 */
package com.selnotro.atwork.modules.chat.detail;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class ChatDetailBackClickListener implements View.OnClickListener {
    private final ChatDetailFragment controller;

    private ChatDetailBackClickListener(ChatDetailFragment controller) {
        this.controller = controller;
    }

    public static View.OnClickListener create(ChatDetailFragment controller) {
        return new ChatDetailBackClickListener(controller);
    }

    @Override
    public void onClick(View view) {
        // A fresh list is built on every click and holds only the clicked view.
        List<Object> list = new ArrayList<>();
        list.add(view);
        // report the click to the monitoring agent
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/chat/fragment/ChatDetailFragment$$Lambda$36", "onClick", "onClick(Landroid/view/View;)V");
        // Runs only after monitorListener returns, so if that call throws, onBackClick is never
        // reached.
        this.controller.onBackClick(view);
    }
}
