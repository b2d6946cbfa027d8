/*
 * Hosts an AppListFragment as the one fragment of a SingleFragmentActivity, gives callers a
 * factory for the launching intent, and swaps in its own slide animations when the user backs out.
 */
package com.selnotro.atwork.modules.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.R;
import com.selnotro.atwork.modules.app.fragment.AppListFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

public class AppListActivity extends SingleFragmentActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, AppListActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment createFragment() {
        return new AppListFragment();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed has started finishing the screen, so the left-in and
        // right-out animations replace the default transition for that exit.
        this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);

    }
}
