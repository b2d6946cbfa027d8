package com.selnotro.atwork.modules.chat.detail;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class DetailVoiceToTextClickListener implements View.OnClickListener {

    private final MsgContentDetailFragment fragment;

    private DetailVoiceToTextClickListener(MsgContentDetailFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(MsgContentDetailFragment fragment) {
        return new DetailVoiceToTextClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        List<Object> argumentList = new ArrayList<>();
        argumentList.add(v);
        // The click is sent to MobileDispatcher ahead of onVoiceToTextClick, so it is recorded even if
        // the fragment's handler throws. The argument list holds only the view.
        MobileDispatcher.monitorListener(argumentList, "com/selnotro/atwork/modules/chat/fragment/MsgContentDetailFragment$$Lambda$7",
                "onClick", "onClick(Landroid/view/View;)V");
        fragment.onVoiceToTextClick(v);
    }
}
