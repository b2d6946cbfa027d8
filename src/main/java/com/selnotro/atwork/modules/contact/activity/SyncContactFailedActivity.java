package com.selnotro.atwork.modules.contact.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.modules.contact.callback.SyncContactFailedFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

import java.util.ArrayList;

/**
 * Lists the contacts that could not be copied to the phone. The list travels in the intent and
 * reaches the fragment as its arguments.
 */
public class SyncContactFailedActivity extends SingleFragmentActivity {

    public static final String EXTRA_SYNC_FAILED_LIST = "EXTRA_SYNC_FAILED_LIST";

    public static Intent getIntent(Context context, ArrayList<ShowListItem> failedItems) {
        Intent intent = new Intent(context, SyncContactFailedActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_SYNC_FAILED_LIST, new ArrayList<>(failedItems));
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        return new SyncContactFailedFragment();
    }
}
