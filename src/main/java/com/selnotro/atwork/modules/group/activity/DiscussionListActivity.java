package com.selnotro.atwork.modules.group.activity;

import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.group.discussion.DiscussionListFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Hosts the list of the user's discussions, opened from the contacts tab. Without extras the
 * fragment stays in NO_SELECT mode, so a tap opens the chat.
 */
public class DiscussionListActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new DiscussionListFragment();
    }
}
