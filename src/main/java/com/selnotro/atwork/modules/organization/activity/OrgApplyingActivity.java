/*
 * Hosts OrgApplyingFragment as the screen's single fragment. getStartIntent builds the explicit
 * intent that opens it, and createFragment keeps the created instance in the public fragment
 * field.
 */
package com.selnotro.atwork.modules.organization.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.organization.fragment.OrgApplyingFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

public class OrgApplyingActivity extends SingleFragmentActivity {

    public Fragment fragment;


    public static Intent getStartIntent(Context context) {
        return new Intent(context, OrgApplyingActivity.class);

    }

    @Override
    protected Fragment createFragment() {
        fragment = new OrgApplyingFragment();
        return fragment;
    }
}
