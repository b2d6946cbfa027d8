/*
 * Starts a screen whose only content is a new GestureCodeManagerFragment; no arguments are set on
 * that fragment.
 */
package com.selnotro.atwork.modules.gesturecode.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.gesturecode.fragment.GestureCodeManagerFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Switches the gesture lock on or off and changes its code.
 */
public class GestureCodeManagerActivity extends SingleFragmentActivity {

    /**
     * Carries no extras, so the screen needs nothing from its caller.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, GestureCodeManagerActivity.class);
    }

    @Override
    protected Fragment createFragment() {
        return new GestureCodeManagerFragment();
    }
}
