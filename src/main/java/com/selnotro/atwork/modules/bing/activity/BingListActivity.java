package com.selnotro.atwork.modules.bing.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.bing.fragment.BingListFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * The bing list (BingListFragment). Opened on the New tab when the caller knows of unread bings.
 */
public class BingListActivity extends SingleFragmentActivity {

    public static Intent createIntent(Context context, boolean hasUnread) {
        Intent intent = new Intent();
        intent.setClass(context, BingListActivity.class);
        intent.putExtra("DATA_BING_HAS_UNREAD", hasUnread);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        return new BingListFragment();
    }
}
