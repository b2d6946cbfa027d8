/*
 * Hosts the gesture-code setup screen. createIntent builds a launch Intent that carries an int
 * mode under DATA_MODE, and createFragment supplies a new GestureCodeInputFragment. onCreate
 * records the boolean ACTION_FROM_LOGIN extra, which isActionFromLogin then returns.
 */
package com.selnotro.atwork.modules.gesturecode.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.gesturecode.fragment.GestureCodeInputFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * 手势密码设置
 */
public class GestureCodeInputActivity extends SingleFragmentActivity {


    /**
     * Key for the setup mode. GestureCodeInputFragment reads the same key from its arguments and
     * acts only on the values 0 and 2.
     */
    public static final String DATA_MODE = "DATA_MODE";
    private boolean actionFromLogin;

    public static Intent createIntent(Context context, int mode) {
        Intent intent = new Intent(context, GestureCodeInputActivity.class);
        intent.putExtra(DATA_MODE, mode);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null != getIntent()) {
            actionFromLogin = getIntent().getBooleanExtra("ACTION_FROM_LOGIN", false);
        }
    }

    @Override
    protected Fragment createFragment() {
        return new GestureCodeInputFragment();
    }

    public boolean isActionFromLogin() {
        return actionFromLogin;
    }
}
