/*
 * Hosts a LoginWithAccountFragment and finishes itself on the local ACTION_CLEAR_LOGIN broadcast,
 * like the plain login screen, with its receiver registered in onCreate and removed in onDestroy.
 * newIntent starts it in the caller's task, while newTaskIntent adds NEW_TASK and CLEAR_TASK so
 * that it becomes the only activity of a fresh task.
 */
package com.selnotro.atwork.modules.login.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.selnotro.atwork.modules.login.account.LoginWithAccountFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Login of the account stored on this device: only its password is asked for.
 */
public class LoginWithAccountActivity extends SingleFragmentActivity {

    private final BroadcastReceiver mClearReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    public static Intent newIntent(Context context) {
        return new Intent(context, LoginWithAccountActivity.class);
    }

    /**
     * Starts over in a new task: every screen of the logged-out user is closed.
     */
    public static Intent newTaskIntent(Context context) {
        Intent intent = newIntent(context);
        // CLEAR_TASK takes effect only together with NEW_TASK, so both flags are set; without them
        // the earlier screens would stay below this one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalBroadcastManager.getInstance(this).registerReceiver(mClearReceiver, new IntentFilter(LoginSignAgreementActivity.ACTION_CLEAR_LOGIN));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mClearReceiver);
        // Unregistered before super.onDestroy to pair with the registration in onCreate, so no
        // broadcast reaches a destroyed activity.
        super.onDestroy();
    }

    @Override
    protected Fragment createFragment() {
        return new LoginWithAccountFragment();
    }
}
