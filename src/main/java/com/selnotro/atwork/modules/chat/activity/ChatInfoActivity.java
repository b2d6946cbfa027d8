package com.selnotro.atwork.modules.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.modules.chat.detail.ChatInfoFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Hosts ChatInfoFragment, the information of a chat (members, name, notice, settings), opened
 * from the chat screen.
 */
public class ChatInfoActivity extends SingleFragmentActivity {

    public static Intent newIntent(Context context, ChatSession session) {
        Intent intent = new Intent(context, ChatInfoActivity.class);
        intent.putExtra("DATA_SESSION", session);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        return new ChatInfoFragment();
    }
}
