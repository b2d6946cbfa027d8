/*
 * Reports each click to MobileDispatcher, passing the clicked view, a fixed identifier string, the
 * method name and its JVM descriptor. It then hands the view to the chat info fragment's
 * onBackClick. Instances come only from create.
 */
package com.selnotro.atwork.modules.chat.detail;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class ChatInfoBackClickListener implements View.OnClickListener {
    private final ChatInfoFragment fragment;

    private ChatInfoBackClickListener(ChatInfoFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(ChatInfoFragment fragment) {
        return new ChatInfoBackClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        // A one-element list, because onClick has a single parameter.
        List<Object> _array = new ArrayList<>();
        _array.add(view);
        MobileDispatcher.monitorListener(_array, "com/selnotro/atwork/modules/chat/fragment/ChatInfoFragment$$Lambda$18", "onClick", "onClick(Landroid/view/View;)V");
        // Called after the report, so the click is recorded even when onBackClick fails.
        fragment.onBackClick(view);
    }
}
