package com.selnotro.atwork.modules.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.setting.fragment.LanguageSettingFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * The app's language: the system's, or one of the languages the app offers.
 */
public class LanguageSettingActivity extends SingleFragmentActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, LanguageSettingActivity.class);
    }

    @Override
    protected Fragment createFragment() {
        return new LanguageSettingFragment();
    }
}
