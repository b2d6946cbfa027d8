package com.selnotro.atwork.modules.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.setting.fragment.ChangePasswordFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Changes the login password: from the settings (DEFAULT), or right after a login whose
 * password must be changed first (INIT_CHANGE, the old password is known).
 */
public class ChangePasswordActivity extends SingleFragmentActivity {

    public enum Mode {
        DEFAULT,
        INIT_CHANGE
    }

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, ChangePasswordActivity.class);
        intent.putExtra("DATA_MODE", Mode.DEFAULT);
        return intent;
    }

    public static Intent createIntent(Context context, Mode mode, String oldPassword, boolean userLoginBefore) {
        Intent intent = new Intent(context, ChangePasswordActivity.class);
        intent.putExtra("DATA_MODE", mode);
        intent.putExtra("DATA_OLD_PWD", oldPassword);
        intent.putExtra("DATA_USER_LOGIN_BEFORE", userLoginBefore);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        return new ChangePasswordFragment();
    }
}
