/*
 * Hosts the wallet home screen by handing MyWalletFragment to the SingleFragmentActivity base;
 * newIntent builds a launch intent without extras.
 */
package com.selnotro.atwork.modules.wallet.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.wallet.fragment.MyWalletFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

public class MyWalletActivity extends SingleFragmentActivity {

    /**
     * The platform calls this two-argument onCreate only for activities declared with a
     * persistable mode; it adds nothing beyond the superclass call.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    public static Intent newIntent(Context context) {
        return new Intent(context, MyWalletActivity.class);
    }


    @Override
    protected Fragment createFragment() {
        return new MyWalletFragment();
    }
}
