package com.selnotro.atwork.modules.gesturecode.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.infrastructure.utils.GlobalFlags;
import com.selnotro.atwork.modules.gesturecode.fragment.GestureCodeLockFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Asks for the gesture code (or, switched over, the login password). Opened when the app comes
 * back from the background while the user has a gesture lock (the action of
 * AtworkBaseActivity.ACTION_GESTURE_LOCK), to check the old code before it is changed, and to
 * check it before the lock is switched off.
 */
public class GestureCodeLockActivity extends SingleFragmentActivity {

    public static final String ACTION_ROUTE_CLASS = "action_route_class";

    public static final String ACTION_CLOSE_SWITCH = "action_close_switch";

    /**
     * closeSwitch 1: the code is checked to switch the lock off; the result is RESULT_OK.
     */
    public static Intent createIntent(Context context, int closeSwitch) {
        Intent intent = new Intent(context, GestureCodeLockActivity.class);
        intent.putExtra(ACTION_CLOSE_SWITCH, closeSwitch);
        return intent;
    }

    /**
     * The code is checked, then the target screen opens.
     */
    public static Intent createIntentForTarget(Context context, Class target) {
        Intent intent = new Intent(context, GestureCodeLockActivity.class);
        intent.putExtra(ACTION_ROUTE_CLASS, target);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked until the fragment accepts the code.
        if (!getIntent().hasExtra(ACTION_ROUTE_CLASS) && !getIntent().hasExtra(ACTION_CLOSE_SWITCH)) {
            GlobalFlags.gestureLocking = true;
        }
    }

    @Override
    protected Fragment createFragment() {
        GestureCodeLockFragment fragment = new GestureCodeLockFragment();
        // The fragment reads its arguments even when the screen was opened without extras.
        fragment.setArguments(null == getIntent().getExtras() ? new Bundle() : getIntent().getExtras());
        return fragment;
    }
}
