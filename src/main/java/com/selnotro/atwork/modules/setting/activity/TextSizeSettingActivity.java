/*
 * Opens the text size settings screen: newIntent gives callers an explicit intent, and the
 * single-fragment base hosts a fresh TextSizeSettingFragment.
 */
package com.selnotro.atwork.modules.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.setting.fragment.TextSizeSettingFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

public class TextSizeSettingActivity extends SingleFragmentActivity {


    public static final Intent newIntent(Context context) {
        return new Intent(context, TextSizeSettingActivity.class);
    }
    @Override
    protected Fragment createFragment() {
        return new TextSizeSettingFragment();
    }
}
