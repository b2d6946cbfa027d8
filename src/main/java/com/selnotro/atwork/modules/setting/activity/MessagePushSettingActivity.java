/*
 * Hosts the message push settings fragment in a single-fragment activity and replaces the default
 * back transition with a slide animation.
 */
package com.selnotro.atwork.modules.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.R;
import com.selnotro.atwork.modules.setting.fragment.MessagePushSettingFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

public class MessagePushSettingActivity extends SingleFragmentActivity {
    private static final String TAG = MessagePushSettingActivity.class.getSimpleName();

    /**
     * Builds an explicit intent with no extras; the caller is responsible for starting it.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, MessagePushSettingActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment createFragment() {
        return new MessagePushSettingFragment();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // overridePendingTransition applies to the transition just requested, so it must follow
        // super.onBackPressed(); the previous screen slides in from the left while this one leaves
        // to the right.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);

    }
}
