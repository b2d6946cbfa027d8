/*
 * Forwards clicks to the chat info fragment's onDropboxSettingClick after reporting them. The
 * report goes to MobileDispatcher and carries the view, a fixed identifier, the method name and
 * its JVM descriptor. Construction is private, so every instance comes from create.
 */
package com.selnotro.atwork.modules.chat.detail;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class ChatInfoDropboxSettingClickListener implements View.OnClickListener {
    private final ChatInfoFragment fragment;

    private ChatInfoDropboxSettingClickListener(ChatInfoFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(ChatInfoFragment fragment) {
        return new ChatInfoDropboxSettingClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        // The clicked view is the only entry, matching the one-parameter descriptor.
        List<Object> _array = new ArrayList<>();
        _array.add(view);
        MobileDispatcher.monitorListener(_array, "com/selnotro/atwork/modules/chat/fragment/ChatInfoFragment$$Lambda$25", "onClick", "onClick(Landroid/view/View;)V");
        // Placed after the report, so a failing handler does not hide the click from the
        // dispatcher.
        fragment.onDropboxSettingClick(view);
    }
}
