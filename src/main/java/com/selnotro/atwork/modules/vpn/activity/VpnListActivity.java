/*
 * Hosts the VPN list screen: createIntent builds an intent with no extras, and createFragment
 * gives the single-fragment host a new VpnListFragment to display.
 */
package com.selnotro.atwork.modules.vpn.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.vpn.fragment.VpnListFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

public class VpnListActivity extends SingleFragmentActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, VpnListActivity.class);
    }

    @Override
    protected Fragment createFragment() {
        return new VpnListFragment();
    }
}
