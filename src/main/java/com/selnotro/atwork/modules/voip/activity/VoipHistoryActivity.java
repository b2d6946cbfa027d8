/*
 * Opens the call history as a single-fragment screen. newIntent builds a plain intent with no
 * extras, and the base class places the fragment that createFragment returns.
 */
package com.selnotro.atwork.modules.voip.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.voip.history.VoipHistoryFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * The call history (the main screen's floating menu opens it): hosts VoipHistoryFragment.
 */
public class VoipHistoryActivity extends SingleFragmentActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, VoipHistoryActivity.class);
    }

    @Override
    protected Fragment createFragment() {
        return new VoipHistoryFragment();
    }
}
