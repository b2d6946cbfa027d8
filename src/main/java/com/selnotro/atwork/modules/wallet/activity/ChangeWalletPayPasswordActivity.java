/*
 * Hosts the pay-password change screen: the SingleFragmentActivity base takes its only content
 * fragment from createFragment, and newIntent builds a launch intent that carries no extras.
 */
package com.selnotro.atwork.modules.wallet.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.wallet.fragment.ChangePayPasswordFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

public class ChangeWalletPayPasswordActivity extends SingleFragmentActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, ChangeWalletPayPasswordActivity.class);
    }

    @Override
    protected Fragment createFragment() {
        return new ChangePayPasswordFragment();
    }

}
