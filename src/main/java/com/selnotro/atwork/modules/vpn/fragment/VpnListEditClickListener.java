/*
 * Forwards taps on the VPN list's edit button to VpnListFragment.onEditClick, after reporting each
 * click and its view to MobileDispatcher. VpnListFragment.setListeners creates one per fragment
 * view.
 */
package com.selnotro.atwork.modules.vpn.fragment;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class VpnListEditClickListener implements View.OnClickListener {
    private final VpnListFragment fragment;

    private VpnListEditClickListener(VpnListFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(VpnListFragment fragment) {
        return new VpnListEditClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        List<Object> args = new ArrayList<>();
        args.add(v);
        MobileDispatcher.monitorListener(args, "com/selnotro/atwork/modules/vpn/fragment/VpnListFragment$$Lambda$2",
                "onClick", "onClick(Landroid/view/View;)V");
        fragment.onEditClick(v);
    }
}
