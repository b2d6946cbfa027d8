/*
 * Hosts the about screen as a single-fragment activity: callers build the launch intent with
 * newIntent, and createFragment supplies the AboutAtWorkFragment it shows.
 */
package com.selnotro.atwork.modules.aboutatwork.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.aboutatwork.callbacks.AboutAtWorkFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * About the app (version, upgrade, feedback, recommend, invite, copyright).
 */
public class AboutAtWorkActivity extends SingleFragmentActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, AboutAtWorkActivity.class);
    }

    @Override
    protected Fragment createFragment() {
        // A new fragment on each call, so no state carries over from an earlier creation.
        return new AboutAtWorkFragment();
    }
}
