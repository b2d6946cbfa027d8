package com.selnotro.atwork.modules.qrcode.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.qrcode.result.QrcodeScanFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * The scan screen opened from the main screen's "+" menu and the native tab's scan entry.
 */
public class QrcodeScanActivity extends SingleFragmentActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, QrcodeScanActivity.class);
    }

    @Override
    protected Fragment createFragment() {
        return new QrcodeScanFragment();
    }
}
