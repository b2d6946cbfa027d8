/*
 * Hosts the mandatory pay-password screen; newIntent stores an int action (set or verify) and a
 * capture code string in the launch intent for the hosted fragment to read.
 */
package com.selnotro.atwork.modules.wallet.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.wallet.fragment.WalletForcedSetPayPasswordFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

public class WalletForcedSetPayPasswordActivity extends SingleFragmentActivity {

    public static String EXTRA_ACTION = "data_action";

    public static String EXTRA_CAPTURE_CODE = "data_capture_code";

    /**
     * The captureCode is put in the intent as given, so a null argument is stored as a null extra.
     */
    public static Intent newIntent(Context context, int action, String captureCode) {
        Intent intent = new Intent(context, WalletForcedSetPayPasswordActivity.class);
        intent.putExtra(EXTRA_ACTION, action);
        intent.putExtra(EXTRA_CAPTURE_CODE, captureCode);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        return new WalletForcedSetPayPasswordFragment();
    }

    /**
     * Int codes stored under EXTRA_ACTION: SET is 0 and VERIFY is 1.
     */
    public static class ActionType {
        public static int SET = 0;
        public static int VERIFY = 1;
    }


}
