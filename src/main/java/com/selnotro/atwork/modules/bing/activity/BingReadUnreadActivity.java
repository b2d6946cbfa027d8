/*
 * Opens the confirmed/not-confirmed list for one bing. newIntent stores the bing id and the
 * starting ReadUnreadFilter.Value as extras, and createFragment returns a new ReadUnreadFilter.
 */
package com.selnotro.atwork.modules.bing.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.bing.fragment.ReadUnreadFilter;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Who has confirmed a bing and who has not (ReadUnreadFilter), opened on one of the two.
 */
public class BingReadUnreadActivity extends SingleFragmentActivity {

    public static Intent newIntent(Context context, String bingId, ReadUnreadFilter.Value value) {
        Intent intent = new Intent();
        intent.setClass(context, BingReadUnreadActivity.class);
        // Same key that BingDetailActivity uses for the bing id.
        intent.putExtra("DATA_BING_ROOM_ID", bingId);
        intent.putExtra("DATA_READ_UNREAD", value);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        // No arguments are set on the fragment; the two extras exist only on this activity's
        // intent.
        return new ReadUnreadFilter();
    }
}
