/*
 * Routes a tap on the QR screen's back button to GroupQrcodeFragment.onBackClick. It first hands
 * the view to MobileDispatcher.monitorListener with fixed class, method and signature labels. The
 * private constructor leaves create as the only way to build one.
 */
package com.selnotro.atwork.modules.chat.detail;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class BackClickListener implements View.OnClickListener {
    private final GroupQrcodeFragment fragment;

    private BackClickListener(GroupQrcodeFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(GroupQrcodeFragment fragment) {
        return new BackClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        List<Object> _methodInfo = new ArrayList<Object>();
        _methodInfo.add(view);
        // The view is recorded before the fragment is called, so the record is made even if
        // onBackClick throws.
        MobileDispatcher.monitorListener(_methodInfo, "com/selnotro/atwork/modules/chat/fragment/DiscussionQrcodeFragment$$Lambda$1", "onClick", "onClick(Landroid/view/View;)V");
        this.fragment.onBackClick(view);
    }
}
