/*
 * Hosts the start-page ad screen as a single StartAdFragment; it returns false from
 * shouldCheckStatus, and its status-bar and status-checked hooks do nothing.
 */
package com.selnotro.atwork.modules.ad.activity;

import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.ad.startpage.StartAdFragment;
import com.selnotro.atwork.support.NoFilterSingleFragmentActivity;

public class StartAdActivity extends NoFilterSingleFragmentActivity {


    @Override
    protected Fragment createFragment() {
        return new StartAdFragment();
    }

    public void setupStatusBar() {

    }

    public boolean shouldCheckStatus() {
        return false;
    }

    public void onStatusChecked() {

    }
}
