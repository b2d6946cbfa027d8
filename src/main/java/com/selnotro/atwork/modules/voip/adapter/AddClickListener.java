/*
 * Click listener for the add cell of VoipSelectAdapter. Each click is reported to
 * MobileDispatcher.monitorListener and then passed to onAddClicked, which asks the adapter's
 * SelectListener to add members.
 */
package com.selnotro.atwork.modules.voip.adapter;

import android.view.View;

/**
 * Reports the click to the monitoring agent and forwards the add request to the adapter.
 */
final class AddClickListener implements View.OnClickListener {

    private AddClickListener(VoipSelectAdapter adapter) {
        this.adapter = adapter;
    }

    public static View.OnClickListener create(VoipSelectAdapter adapter) {
        return new AddClickListener(adapter);
    }

    @Override
    public void onClick(View view) {
        // The dispatcher receives the listener's arguments as a list, here only the clicked view,
        // together with fixed class, method and signature strings.
        java.util.List<java.lang.Object> args = new java.util.ArrayList<java.lang.Object>();
        args.add(view);
        com.ixnodor.agent.app.mobile.events.MobileDispatcher.monitorListener(args, "com/selnotro/atwork/modules/voip/adapter/VoipSelectRecycleAdapter$$Lambda$1", "onClick", "onClick(Landroid/view/View;)V");
        this.adapter.onAddClicked(view);
    }

    private final VoipSelectAdapter adapter;
}
