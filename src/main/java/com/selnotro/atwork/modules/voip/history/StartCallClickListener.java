/*
 * Forwards clicks on the history screen's start-call button to
 * VoipHistoryFragment.onStartCallClicked, after reporting each click to MobileDispatcher with a
 * fixed class label, method name and descriptor. The private constructor leaves create as the only
 * way to get an instance.
 */
package com.selnotro.atwork.modules.voip.history;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class StartCallClickListener implements View.OnClickListener {
    private final VoipHistoryFragment fragment;

    private StartCallClickListener(VoipHistoryFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(VoipHistoryFragment fragment) {
        return new StartCallClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        List<Object> monitorArgs = new ArrayList<>();
        monitorArgs.add(v);
        MobileDispatcher.monitorListener(monitorArgs,
                "com/selnotro/atwork/modules/voip/fragment/VoipHistoryFragment$$Lambda$2", "onClick",
                "onClick(Landroid/view/View;)V");
        fragment.onStartCallClicked(v);
    }
}
