/*
 * Builds the intent that opens a burn-after-reading message, with the message under DATA_MESSAGE
 * and the chat session's identifier under DATA_SESSION, and supplies a new BurnDetailFragment as
 * the activity's single fragment.
 */
package com.selnotro.atwork.modules.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.modules.chat.detail.BurnDetailFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Hosts BurnDetailFragment, where a burn-after-reading message is read.
 */
public class BurnDetailActivity extends SingleFragmentActivity {

    public static Intent newIntent(Context context, ChatSession session, PostMessage message) {
        Intent intent = new Intent(context, BurnDetailActivity.class);
        intent.putExtra("DATA_MESSAGE", message);
        // Only the session's identifier is passed, not the session itself; a null session yields a
        // null extra instead of a crash.
        intent.putExtra("DATA_SESSION", null == session ? null : session.identifier);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        return new BurnDetailFragment();
    }
}
