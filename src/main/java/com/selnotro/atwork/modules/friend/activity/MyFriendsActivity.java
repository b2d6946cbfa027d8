/*
 * Screen that hosts MyFriendsFragment: SingleFragmentActivity calls createFragment to obtain it,
 * and newIntent builds an explicit intent with no extras that opens this screen.
 */
package com.selnotro.atwork.modules.friend.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.friend.listener.MyFriendsFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

public class MyFriendsActivity extends SingleFragmentActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, MyFriendsActivity.class);
    }

    @Override
    protected Fragment createFragment() {
        return new MyFriendsFragment();
    }
}
