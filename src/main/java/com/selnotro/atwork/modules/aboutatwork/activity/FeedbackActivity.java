/*
 * Shows a feedback screen. The SingleFragmentActivity base class obtains its content from
 * createFragment, which returns a new FeedbackFragment. The static newIntent builds the explicit
 * intent that callers use to open this activity.
 */
package com.selnotro.atwork.modules.aboutatwork.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.aboutatwork.callbacks.FeedbackFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

public class FeedbackActivity extends SingleFragmentActivity {

    private static final String TAG = FeedbackActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Needs only a context, because no extras are attached to the intent.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, FeedbackActivity.class);

    }

    @Override
    protected Fragment createFragment() {
        return new FeedbackFragment();
    }
}
