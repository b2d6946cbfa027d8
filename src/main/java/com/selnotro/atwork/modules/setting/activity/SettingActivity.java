package com.selnotro.atwork.modules.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.setting.fragment.SettingFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * The settings list (push, password, gesture lock, language, text size) and logout.
 */
public class SettingActivity extends SingleFragmentActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, SettingActivity.class);
    }

    @Override
    protected Fragment createFragment() {
        return new SettingFragment();
    }
}
