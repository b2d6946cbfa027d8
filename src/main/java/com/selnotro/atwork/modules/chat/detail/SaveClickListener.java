/*
 * Routes a tap on the QR screen's more text to GroupQrcodeFragment.onSaveClick. It first passes
 * the view to MobileDispatcher.monitorListener with fixed labels.
 */
package com.selnotro.atwork.modules.chat.detail;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class SaveClickListener implements View.OnClickListener {
    private final GroupQrcodeFragment fragment;

    private SaveClickListener(GroupQrcodeFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(GroupQrcodeFragment fragment) {
        return new SaveClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        List<Object> _methodInfo = new ArrayList<Object>();
        _methodInfo.add(view);
        MobileDispatcher.monitorListener(_methodInfo, "com/selnotro/atwork/modules/chat/fragment/DiscussionQrcodeFragment$$Lambda$2", "onClick", "onClick(Landroid/view/View;)V");
        // onSaveClick ignores the tap until a QR bitmap has loaded, so this listener can be
        // attached before the code arrives.
        this.fragment.onSaveClick(view);
    }
}
