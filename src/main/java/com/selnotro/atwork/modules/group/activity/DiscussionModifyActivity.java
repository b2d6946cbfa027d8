package com.selnotro.atwork.modules.group.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.modules.group.fragment.DiscussionModifyFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Edits a discussion's name or notice, opened from the chat info screen. The extras reach the
 * fragment as its arguments.
 */
public class DiscussionModifyActivity extends SingleFragmentActivity {

    public static Intent getIntent(Context context, Discussion discussion, DiscussionModifyFragment.ModifyMode mode) {
        Intent intent = new Intent(context, DiscussionModifyActivity.class);
        intent.putExtra(DiscussionModifyFragment.DATA_DISCUSSION, discussion);
        intent.putExtra(DiscussionModifyFragment.DATA_MODIFY_MODE, mode);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        return new DiscussionModifyFragment();
    }
}
