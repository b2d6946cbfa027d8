package com.selnotro.atwork.modules.voip.activity;

import android.os.Bundle;
import android.view.WindowManager;

import com.selnotro.atwork.infrastructure.utils.ActivityUtil;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Base of the call screens of both engines. A call screen shows over the lock screen and keeps the
 * screen on; it is one of the call's screens that close when the call ends (ActivityUtil).
 */
public abstract class CallActivity extends SingleFragmentActivity {

    /** The tag the screens opened from a call screen (the people picker) are started with. */
    public static final String TAG = CallActivity.class.getSimpleName();

    /** A call screen is the screen in front. */
    public static boolean isForeground = false;

    /** A call screen is open (not minimized to the float window). */
    public static boolean isOpening = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        isOpening = true;
        ActivityUtil.register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityUtil.unregister(this);
    }
}
