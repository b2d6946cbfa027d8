/*
 * Click listener for one history row. It reports the click through
 * MobileDispatcher.monitorListener, then hands the holder and the view to handleItemClick. Keeping
 * the holder lets the adapter read the holder's current position at click time, so a row that
 * moved since binding still opens the right group.
 */
package com.selnotro.atwork.modules.voip.adapter;

import android.view.View;

/**
 * Reports the click to the monitoring agent and forwards it to the history adapter.
 */
final class VoipHistoryClickListener implements View.OnClickListener {

    private VoipHistoryClickListener(VoipHistoryAdapter adapter, VoipHistoryAdapter.VoipHistoryViewHolder vh) {
        this.adapter = adapter;
        this.vh = vh;
    }

    public static View.OnClickListener create(VoipHistoryAdapter adapter, VoipHistoryAdapter.VoipHistoryViewHolder vh) {
        return new VoipHistoryClickListener(adapter, vh);
    }

    @Override
    public void onClick(View view) {
        // The argument list carries only the clicked view.
        java.util.List<java.lang.Object> args = new java.util.ArrayList<java.lang.Object>();
        args.add(view);
        com.ixnodor.agent.app.mobile.events.MobileDispatcher.monitorListener(args, "com/selnotro/atwork/modules/voip/adapter/VoipHistoryRecycleAdapter$$Lambda$1", "onClick", "onClick(Landroid/view/View;)V");
        this.adapter.handleItemClick(this.vh, view);
    }

    private final VoipHistoryAdapter adapter;
    private final VoipHistoryAdapter.VoipHistoryViewHolder vh;
}
