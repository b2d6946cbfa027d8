package com.selnotro.atwork.modules.chat.detail;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class DetailBackClickListener implements View.OnClickListener {

    private final MsgContentDetailFragment fragment;

    private DetailBackClickListener(MsgContentDetailFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(MsgContentDetailFragment fragment) {
        return new DetailBackClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        List<Object> argumentList = new ArrayList<>();
        argumentList.add(v);
        // Reports the click to MobileDispatcher before the fragment handles it, so the event is
        // recorded even if onBackClick throws. The argument list holds only the clicked view.
        MobileDispatcher.monitorListener(argumentList, "com/selnotro/atwork/modules/chat/fragment/MsgContentDetailFragment$$Lambda$3",
                "onClick", "onClick(Landroid/view/View;)V");
        fragment.onBackClick(v);
    }
}
