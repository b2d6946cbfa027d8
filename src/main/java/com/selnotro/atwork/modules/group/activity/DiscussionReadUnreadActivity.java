/*
 * Hosts a MemberMapFiller fragment in a single-fragment activity and builds the intent that opens
 * it. The message id, the org code and a MemberMapFiller.ReadStatus value go in as extras under
 * fixed string keys. Those keys have to match the names used wherever the extras are read.
 */
package com.selnotro.atwork.modules.group.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.group.discussion.MemberMapFiller;
import com.selnotro.atwork.support.SingleFragmentActivity;

public class DiscussionReadUnreadActivity extends SingleFragmentActivity {


    public static Intent newIntent(Context context, String messageId, MemberMapFiller.ReadStatus readorUnread, String orgCode) {
        Intent i = new Intent();
        i.putExtra("read_or_unread", readorUnread);
        i.putExtra("message_id", messageId);
        i.putExtra("DISCUSSION_ORG_CODE", orgCode);
        i.setClass(context, DiscussionReadUnreadActivity.class);
        return i;

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment createFragment() {
        return new MemberMapFiller();
    }

}
