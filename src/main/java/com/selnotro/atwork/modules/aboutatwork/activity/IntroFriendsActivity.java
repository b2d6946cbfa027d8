/*
 * Shows the friend-introduction screen by handing a new IntroFriendsFragment to the
 * SingleFragmentActivity base through createFragment, while newIntent gives callers an explicit
 * intent with no extras to open it.
 */
package com.selnotro.atwork.modules.aboutatwork.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.aboutatwork.callbacks.IntroFriendsFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

public class IntroFriendsActivity  extends SingleFragmentActivity{
    @Override
    protected Fragment createFragment() {
        return new IntroFriendsFragment();
    }

    public static Intent newIntent(Context context) {
        return new Intent(context, IntroFriendsActivity.class);

    }
}
