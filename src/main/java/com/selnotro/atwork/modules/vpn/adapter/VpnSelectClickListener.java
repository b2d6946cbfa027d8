/*
 * Forwards taps on a whole VPN row to VpnListAdapter.selectItem, after reporting each click and
 * its view to MobileDispatcher. Keeping the holder rather than a position lets the adapter resolve
 * the tapped row when the click occurs.
 */
package com.selnotro.atwork.modules.vpn.adapter;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class VpnSelectClickListener implements View.OnClickListener {
    private final VpnListAdapter adapter;
    private final VpnListAdapter.VpnViewHolder holder;

    private VpnSelectClickListener(VpnListAdapter adapter, VpnListAdapter.VpnViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    public static View.OnClickListener create(VpnListAdapter adapter, VpnListAdapter.VpnViewHolder holder) {
        return new VpnSelectClickListener(adapter, holder);
    }

    @Override
    public void onClick(View v) {
        List<Object> args = new ArrayList<>();
        args.add(v);
        MobileDispatcher.monitorListener(args, "com/selnotro/atwork/modules/vpn/adapter/VpnListAdapter$$Lambda$1",
                "onClick", "onClick(Landroid/view/View;)V");
        // Runs after the report, so the click is recorded even when selectItem ignores it.
        adapter.selectItem(holder, v);
    }
}
