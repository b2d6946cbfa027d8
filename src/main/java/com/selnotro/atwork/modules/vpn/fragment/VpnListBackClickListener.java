/*
 * Forwards taps on the VPN list's back button to VpnListFragment.onBackClick, after reporting each
 * click and its view to MobileDispatcher. VpnListFragment.setListeners creates one per fragment
 * view.
 */
package com.selnotro.atwork.modules.vpn.fragment;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class VpnListBackClickListener implements View.OnClickListener {
    private final VpnListFragment fragment;

    private VpnListBackClickListener(VpnListFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(VpnListFragment fragment) {
        return new VpnListBackClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        List<Object> args = new ArrayList<>();
        args.add(v);
        MobileDispatcher.monitorListener(args, "com/selnotro/atwork/modules/vpn/fragment/VpnListFragment$$Lambda$1",
                "onClick", "onClick(Landroid/view/View;)V");
        fragment.onBackClick(v);
    }
}
