package com.selnotro.atwork.modules.chat.detail;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class DetailTranslateClickListener implements View.OnClickListener {

    private final MsgContentDetailFragment fragment;

    private DetailTranslateClickListener(MsgContentDetailFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(MsgContentDetailFragment fragment) {
        return new DetailTranslateClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        List<Object> argumentList = new ArrayList<>();
        argumentList.add(v);
        // Reporting comes before onTranslateClick, so MobileDispatcher records the click even when
        // the fragment's handler throws. The single-element list contains only the clicked view.
        MobileDispatcher.monitorListener(argumentList, "com/selnotro/atwork/modules/chat/fragment/MsgContentDetailFragment$$Lambda$6",
                "onClick", "onClick(Landroid/view/View;)V");
        fragment.onTranslateClick(v);
    }
}
