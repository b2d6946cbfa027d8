package com.selnotro.atwork.modules.chat.detail;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class DetailCopyClickListener implements View.OnClickListener {

    private final MsgContentDetailFragment fragment;

    private DetailCopyClickListener(MsgContentDetailFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(MsgContentDetailFragment fragment) {
        return new DetailCopyClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        List<Object> argumentList = new ArrayList<>();
        argumentList.add(v);
        // MobileDispatcher is told about the click before onCopyClick runs, so the event is
        // logged even if that handler throws. The list carries just the clicked view.
        MobileDispatcher.monitorListener(argumentList, "com/selnotro/atwork/modules/chat/fragment/MsgContentDetailFragment$$Lambda$5",
                "onClick", "onClick(Landroid/view/View;)V");
        fragment.onCopyClick(v);
    }
}
