/*
 * Reports each click to MobileDispatcher with the view, an identifier string, the method name and
 * its descriptor. It then calls the chat info fragment's onRoamingClick with the view. The
 * constructor is private, so instances come from create.
 */
package com.selnotro.atwork.modules.chat.detail;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class ChatInfoRoamingClickListener implements View.OnClickListener {
    private final ChatInfoFragment fragment;

    private ChatInfoRoamingClickListener(ChatInfoFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(ChatInfoFragment fragment) {
        return new ChatInfoRoamingClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        // The list holds the clicked view as its only entry.
        List<Object> _array = new ArrayList<>();
        _array.add(view);
        MobileDispatcher.monitorListener(_array, "com/selnotro/atwork/modules/chat/fragment/ChatInfoFragment$$Lambda$13", "onClick", "onClick(Landroid/view/View;)V");
        // Runs after the report, so the click is recorded even if onRoamingClick throws.
        fragment.onRoamingClick(view);
    }
}
