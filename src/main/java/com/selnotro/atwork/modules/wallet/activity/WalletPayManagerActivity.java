/*
 * Hosts the pay-password management screen by returning WalletPayManagerFragment from
 * createFragment; newIntent adds no extras.
 */
package com.selnotro.atwork.modules.wallet.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.wallet.fragment.WalletPayManagerFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

public class WalletPayManagerActivity extends SingleFragmentActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, WalletPayManagerActivity.class);
    }

    @Override
    protected Fragment createFragment() {
        return new WalletPayManagerFragment();
    }
}
