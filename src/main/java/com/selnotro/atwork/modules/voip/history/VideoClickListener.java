/*
 * Forwards clicks on the video-call button to VoipSelectModeFragment.onVideoClick. Each click is
 * first reported to MobileDispatcher.monitorListener, with the clicked view and a fixed class and
 * method signature string.
 */
package com.selnotro.atwork.modules.voip.history;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class VideoClickListener implements View.OnClickListener {
    private final VoipSelectModeFragment fragment;

    private VideoClickListener(VoipSelectModeFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(VoipSelectModeFragment fragment) {
        return new VideoClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        List<Object> list = new ArrayList<>();
        list.add(v);
        // The report comes before the fragment handler runs, so it is made even when onVideoClick
        // returns early.
        MobileDispatcher.monitorListener(list,
                "com/selnotro/atwork/modules/voip/fragment/VoipSelectModeFragment$$Lambda$5", "onClick",
                "onClick(Landroid/view/View;)V");
        fragment.onVideoClick(v);
    }
}
