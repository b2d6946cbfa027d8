/*
 * Hosts the mobile-binding screen for the wallet; newIntent stores an int action under
 * EXTRA_ACTION so the same screen can either bind or modify.
 */
package com.selnotro.atwork.modules.wallet.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.wallet.fragment.BindMobileFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

public class WalletBindMobileActivity extends SingleFragmentActivity {

    public static String EXTRA_ACTION = "data_action";

    public static Intent newIntent(Context context, int action) {
        Intent intent = new Intent(context, WalletBindMobileActivity.class);
        intent.putExtra(EXTRA_ACTION, action);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        return new BindMobileFragment();
    }

    /**
     * Plain int codes written under EXTRA_ACTION: BIND is 0 and MODIFY is 1.
     */
    public static class ActionType {
        public static int BIND = 0;
        public static int MODIFY = 1;
    }


}
