/*
 * Shows a GroupQrcodeFragment for one discussion. newIntent stores the Discussion under the extra
 * key data_discussion, and onCreate reads it back into a field before the base setup runs.
 * createFragment then passes it on as a fragment argument under the same key, so all three places
 * must use one key string.
 */
package com.selnotro.atwork.modules.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.modules.chat.detail.GroupQrcodeFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

public class DiscussionQrcodeActivity extends SingleFragmentActivity{


    private Discussion discussion;

    private GroupQrcodeFragment discussionQrcodeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so that discussion is already set if the base class calls
        // createFragment while it creates the activity.
        discussion = getIntent().getParcelableExtra("data_discussion");
        super.onCreate(savedInstanceState);
    }

    public static Intent newIntent(Context context, Discussion discussion){
        Intent intent = new Intent();
        intent.setClass(context, DiscussionQrcodeActivity.class);
        intent.putExtra("data_discussion", discussion);
        return intent;
    }
    @Override
    protected Fragment createFragment() {
        discussionQrcodeFragment = new GroupQrcodeFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("data_discussion", discussion);
        discussionQrcodeFragment.setArguments(arguments);
        return discussionQrcodeFragment;
    }



}
