package com.selnotro.atwork.modules.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.modules.chat.detail.ChatDetailFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The chat with one user, discussion or app (the session "Identifier"), hosting ChatDetailFragment.
 * It hands the emoji panel's taps to the fragment.
 */
public class ChatDetailActivity extends SingleFragmentActivity implements EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener {

    public static final String DATA_IDENTIFIER = "Identifier";

    /**
     * Messages (List of PostMessage) to send as soon as the chat opens.
     */
    public static final String DATA_SEND_MESSAGES = "DATA_SEND_MESSAGES";

    /**
     * Delivery id of a message to show (from a search).
     */
    public static final String DATA_MESSAGE_ID = "DATA_MESSAGE_ID";

    /**
     * Identifier of the chat open on screen; its user's profile returns to it instead of opening
     * the chat again.
     */
    public static String SPECIAL_ID = "";

    private ChatDetailFragment chatDetailFragment;

    public static Intent getIntent(Context context, String identifier) {
        Intent intent = new Intent();
        intent.setClass(context, ChatDetailActivity.class);
        intent.putExtra(DATA_IDENTIFIER, identifier);
        return intent;
    }

    public static Intent getIntent(Context context, String identifier, List<? extends PostMessage> messagesToSend) {
        Intent intent = getIntent(context, identifier);
        if (null != messagesToSend) {
            intent.putExtra(DATA_SEND_MESSAGES, (Serializable) new ArrayList<>(messagesToSend));
        }
        return intent;
    }

    public static Intent newMessageIntent(Context context, String identifier, String messageId) {
        Intent intent = getIntent(context, identifier);
        intent.putExtra(DATA_MESSAGE_ID, messageId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SPECIAL_ID = getIntent().getStringExtra(DATA_IDENTIFIER);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != SPECIAL_ID && SPECIAL_ID.equals(getIntent().getStringExtra(DATA_IDENTIFIER))) {
            SPECIAL_ID = "";
        }
    }

    @Override
    protected Fragment createFragment() {
        chatDetailFragment = new ChatDetailFragment();
        chatDetailFragment.setArguments(getIntent().getExtras());
        return chatDetailFragment;
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        if (null != chatDetailFragment) {
            chatDetailFragment.getEmojiconItemListener().onEmojiconClicked(emojicon);
        }
    }

    @Override
    public void onEmojiconBackspaceClicked(View view) {
        if (null != chatDetailFragment) {
            chatDetailFragment.getEmojiconBackspaceListener().onEmojiconBackspaceClicked(view);
        }
    }
}
