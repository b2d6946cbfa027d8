/*
 * Forwards back-button clicks on the history screen to VoipHistoryFragment.onBackClicked, after
 * reporting each click to MobileDispatcher with a fixed class label, method name and descriptor.
 * Instances come only from create, because the constructor is private.
 */
package com.selnotro.atwork.modules.voip.history;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class BackClickListener implements View.OnClickListener {
    private final VoipHistoryFragment fragment;

    private BackClickListener(VoipHistoryFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(VoipHistoryFragment fragment) {
        return new BackClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        List<Object> monitorArgs = new ArrayList<>();
        monitorArgs.add(v);
        MobileDispatcher.monitorListener(monitorArgs,
                "com/selnotro/atwork/modules/voip/fragment/VoipHistoryFragment$$Lambda$1", "onClick",
                "onClick(Landroid/view/View;)V");
        fragment.onBackClicked(v);
    }
}
