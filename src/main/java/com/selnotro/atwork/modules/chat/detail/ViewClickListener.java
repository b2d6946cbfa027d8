/*
 * Routes a click to ChatListFragment.onViewClick after handing the view to
 * MobileDispatcher.monitorListener with fixed class, method and signature labels.
 */
package com.selnotro.atwork.modules.chat.detail;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class ViewClickListener implements View.OnClickListener {
    private final ChatListFragment fragment;

    private ViewClickListener(ChatListFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(ChatListFragment fragment) {
        return new ViewClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        List<Object> _methodInfo = new ArrayList<Object>();
        // Only the view is recorded, matching the single View parameter in the signature label.
        _methodInfo.add(view);
        MobileDispatcher.monitorListener(_methodInfo, "com/selnotro/atwork/modules/chat/fragment/ChatListFragment$$Lambda$6", "onClick", "onClick(Landroid/view/View;)V");
        this.fragment.onViewClick(view);
    }
}
