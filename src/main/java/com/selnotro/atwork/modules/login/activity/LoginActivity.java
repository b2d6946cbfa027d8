/*
 * Hosts a LoginFragment as its single fragment and finishes when the local ACTION_CLEAR_LOGIN
 * broadcast arrives, which LoginSignAgreementActivity.sendClearBroadcast sends. The receiver is
 * registered in onCreate and removed in onDestroy, so it acts only while this activity exists.
 * newAccountSwitchIntent builds the starting intent with the ACCOUNT_SWITCH flag set.
 */
package com.selnotro.atwork.modules.login.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.selnotro.atwork.modules.login.account.LoginFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Username and password login. As the account switch screen (ACCOUNT_SWITCH) back returns to
 * the stored account's login; otherwise back sends the app to the background.
 */
public class LoginActivity extends SingleFragmentActivity {

    public static final String ACCOUNT_SWITCH = "ACCOUNT_SWITCH";

    /**
     * Any clear broadcast ends this screen, and the intent's content is never read.
     */
    private final BroadcastReceiver mClearReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * The extras become LoginFragment's arguments.
     */
    public static Intent newAccountSwitchIntent(Context context, boolean accountSwitch) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(ACCOUNT_SWITCH, accountSwitch);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered after super.onCreate. The same receiver instance must be unregistered in
        // onDestroy, or LocalBroadcastManager keeps holding this activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(mClearReceiver, new IntentFilter(LoginSignAgreementActivity.ACTION_CLEAR_LOGIN));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mClearReceiver);
        super.onDestroy();
    }

    @Override
    protected Fragment createFragment() {
        return new LoginFragment();
    }
}
