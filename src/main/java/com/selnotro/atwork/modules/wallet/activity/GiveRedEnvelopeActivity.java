/*
 * Hosts the red-envelope sending screen in a SingleFragmentActivity and recolors the status bar.
 * The caller's SourceInfo travels in the launch intent under EXTRA_DATA_SOURCE_INFO; nothing in
 * this class reads it back.
 */
package com.selnotro.atwork.modules.wallet.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.SourceInfo;
import com.selnotro.atwork.modules.wallet.fragment.GiveRedEnvelopeFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;
import com.selnotro.atwork.utils.statusbar.StatusBarUtil;

public class GiveRedEnvelopeActivity extends SingleFragmentActivity {

    public static String EXTRA_DATA_SOURCE_INFO = "DATA_SOURCE_INFO";

    public static Intent newIntent(Context context, SourceInfo sourceInfo) {
        Intent intent = new Intent(context, GiveRedEnvelopeActivity.class);
        intent.putExtra(EXTRA_DATA_SOURCE_INFO, sourceInfo);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        return new GiveRedEnvelopeFragment();
    }

    @Override
    public void changeStatusBar() {
        // Replaces the base status-bar handling so the bar takes the wallet_light_red color
        // resource, looked up through ContextCompat.
        StatusBarUtil.setStatusBarColor(this, ContextCompat.getColor(this, R.color.wallet_light_red));
    }
}
