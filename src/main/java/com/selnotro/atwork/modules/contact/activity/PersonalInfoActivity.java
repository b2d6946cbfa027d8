/*
 * Hosts one PersonalInfoFragment for a single User. It passes on the user and a registered flag as
 * fragment arguments under DATA_USER and USER_REGISTERED. newIntent sets only the user, so an
 * activity started from it gets registered as true.
 */
package com.selnotro.atwork.modules.contact.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.modules.contact.callback.PersonalInfoFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

public class PersonalInfoActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("DATA_USER", user);
        bundle.putBoolean("USER_REGISTERED", registered);

        PersonalInfoFragment fragment = new PersonalInfoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private User user;
    private boolean registered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();

        user = intent.getParcelableExtra("DATA_USER");
        // Defaults to true whenever the intent carries no USER_REGISTERED extra.
        registered = intent.getBooleanExtra("USER_REGISTERED", true);

        // Both fields are filled before super.onCreate so createFragment can read them.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    public static Intent newIntent(Context context, User user) {
        Intent intent = new Intent();
        intent.setClass(context, PersonalInfoActivity.class);
        intent.putExtra("DATA_USER", user);
        return intent;
    }

}
