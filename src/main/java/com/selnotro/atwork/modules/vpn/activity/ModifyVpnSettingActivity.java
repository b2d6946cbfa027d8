/*
 * Hosts the screen for editing one VPN setting. createIntent puts a VpnSettings into the intent
 * under the fragment's DATA_VPN_SETTING key, createFragment supplies a new
 * ModifyVpnSettingFragment to show, and leaving with back plays a slide-out transition.
 */
package com.selnotro.atwork.modules.vpn.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.organizationSetting.VpnSettings;
import com.selnotro.atwork.modules.vpn.fragment.ModifyVpnSettingFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

public class ModifyVpnSettingActivity extends SingleFragmentActivity {
    private static final String TAG = ModifyVpnSettingActivity.class.getSimpleName();

    /**
     * Callers such as VpnListAdapter.editItem pass the tapped row's setting, and the editor reads
     * it back under the same key.
     */
    public static Intent createIntent(Context context, VpnSettings setting) {
        Intent intent = new Intent(context, ModifyVpnSettingActivity.class);
        intent.putExtra(ModifyVpnSettingFragment.DATA_VPN_SETTING, setting);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment createFragment() {
        return new ModifyVpnSettingFragment();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after the default back handling, so this left-in, right-out pair replaces the
        // default exit animation.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }
}
