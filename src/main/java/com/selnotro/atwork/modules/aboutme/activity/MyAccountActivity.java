package com.selnotro.atwork.modules.aboutme.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.aboutme.account.MyAccountFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * The login user's account page: avatar, nickname, sex, birthday, QR code and the employee
 * details in each org.
 */
public class MyAccountActivity extends SingleFragmentActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, MyAccountActivity.class);
    }

    @Override
    protected Fragment createFragment() {
        return new MyAccountFragment();
    }
}
