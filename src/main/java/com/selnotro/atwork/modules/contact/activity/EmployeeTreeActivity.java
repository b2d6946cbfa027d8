/*
 * Hosts one OrganizationTreeFragment for a single Organization. newIntent puts the organization
 * into the intent under ORG_DATA_KEY, and onCreate reads it back into a field before the base
 * class runs. createFragment then passes it to the fragment as a parcelable argument under the
 * same key. Leaving with back plays a slide-to-the-right exit animation.
 */
package com.selnotro.atwork.modules.contact.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.modules.contact.callback.OrganizationTreeFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

public class EmployeeTreeActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        OrganizationTreeFragment fragment = new OrganizationTreeFragment();
        Bundle bundle = new Bundle();

        // The key matches the intent extra, so the fragment reads the organization the same way
        // newIntent stored it; it is null if the intent had no such extra.
        bundle.putParcelable(ORG_DATA_KEY, organization);
        fragment.setArguments(bundle);
        return fragment;
    }

    private Organization organization;
    public static String ORG_DATA_KEY = "data_org";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so createFragment already sees it if the base class
        // builds the fragment while creating the activity.
        organization = getIntent().getParcelableExtra(ORG_DATA_KEY);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called right after the activity finishes, so this pair replaces the default exit
        // transition.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    public static Intent newIntent(Context context, Organization org) {
        Intent intent = new Intent();
        intent.setClass(context, EmployeeTreeActivity.class);
        intent.putExtra(ORG_DATA_KEY, org);
        return intent;
    }

}
