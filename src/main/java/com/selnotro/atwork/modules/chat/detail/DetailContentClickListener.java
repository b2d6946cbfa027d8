package com.selnotro.atwork.modules.chat.detail;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class DetailContentClickListener implements View.OnClickListener {

    private final MsgContentDetailFragment fragment;

    private DetailContentClickListener(MsgContentDetailFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(MsgContentDetailFragment fragment) {
        return new DetailContentClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        List<Object> argumentList = new ArrayList<>();
        argumentList.add(v);
        // The click is reported to MobileDispatcher first, then handed to onContentClick, so
        // monitoring sees the click even when the fragment's handler fails. Only the view is
        // passed.
        MobileDispatcher.monitorListener(argumentList, "com/selnotro/atwork/modules/chat/fragment/MsgContentDetailFragment$$Lambda$4",
                "onClick", "onClick(Landroid/view/View;)V");
        fragment.onContentClick(v);
    }
}
