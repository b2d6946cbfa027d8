/*
 * Forwards clicks on the name-edit control to the chat info fragment's onNameEditClick. Before
 * that, each click is reported to MobileDispatcher with the view, an identifier string, the method
 * name and its JVM descriptor. Only create can build one.
 */
package com.selnotro.atwork.modules.chat.detail;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class ChatInfoNameEditClickListener implements View.OnClickListener {
    private final ChatInfoFragment fragment;

    private ChatInfoNameEditClickListener(ChatInfoFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(ChatInfoFragment fragment) {
        return new ChatInfoNameEditClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        // Single-element list carrying the clicked view.
        List<Object> _array = new ArrayList<>();
        _array.add(view);
        MobileDispatcher.monitorListener(_array, "com/selnotro/atwork/modules/chat/fragment/ChatInfoFragment$$Lambda$15", "onClick", "onClick(Landroid/view/View;)V");
        // Called after the report, so the click is logged even if onNameEditClick throws.
        fragment.onNameEditClick(view);
    }
}
