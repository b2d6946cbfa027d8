/*
 * Click listener for the remove cell. Each click is reported to MobileDispatcher.monitorListener
 * and then passed to onRemoveModeToggled, which flips editMode and rebinds every row so the remove
 * badges show or hide.
 */
package com.selnotro.atwork.modules.voip.adapter;

import android.view.View;

/**
 * Reports the click to the monitoring agent and toggles the adapter's remove mode.
 */
final class RemoveModeClickListener implements View.OnClickListener {

    private RemoveModeClickListener(VoipSelectAdapter adapter) {
        this.adapter = adapter;
    }

    public static View.OnClickListener create(VoipSelectAdapter adapter) {
        return new RemoveModeClickListener(adapter);
    }

    @Override
    public void onClick(View view) {
        // The argument list holds only the clicked view.
        java.util.List<java.lang.Object> args = new java.util.ArrayList<java.lang.Object>();
        args.add(view);
        com.ixnodor.agent.app.mobile.events.MobileDispatcher.monitorListener(args, "com/selnotro/atwork/modules/voip/adapter/VoipSelectRecycleAdapter$$Lambda$2", "onClick", "onClick(Landroid/view/View;)V");
        this.adapter.onRemoveModeToggled(view);
    }

    private final VoipSelectAdapter adapter;
}
