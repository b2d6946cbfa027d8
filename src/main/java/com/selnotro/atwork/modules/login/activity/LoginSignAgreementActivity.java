package com.selnotro.atwork.modules.login.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.modules.login.account.SignAgreementFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * The user agreement the domain asks a user to accept after logging in. Back offers to log out
 * instead.
 */
public class LoginSignAgreementActivity extends SingleFragmentActivity {

    /**
     * Local broadcast that closes the login screens still open once the agreement shows.
     */
    public static final String ACTION_CLEAR_LOGIN = "ACTION_CLEAR_LOGIN";

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, LoginSignAgreementActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static void sendClearBroadcast() {
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).sendBroadcast(new Intent(ACTION_CLEAR_LOGIN));
    }

    @Override
    protected Fragment createFragment() {
        return new SignAgreementFragment();
    }
}
