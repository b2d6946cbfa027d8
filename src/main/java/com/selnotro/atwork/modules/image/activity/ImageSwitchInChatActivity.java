package com.selnotro.atwork.modules.image.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.modules.image.actions.ImageViewerFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The media viewer of a chat (or a bing): pages through the images, GIFs, videos and image files
 * the caller put into sImageMessages, starting at the index "image_count".
 */
public class ImageSwitchInChatActivity extends SingleFragmentActivity {

    /**
     * The messages to page through, filled by the caller right before it starts this screen.
     */
    public static final List<PostMessage> sImageMessages = new ArrayList<>();

    public static Intent newIntent(Context context, int index, ChatSession session) {
        Intent intent = new Intent(context, ImageSwitchInChatActivity.class);
        intent.putExtra("image_count", index);
        intent.putExtra("session", session);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        Bundle args = new Bundle();
        args.putSerializable("image_data", new ArrayList<>(sImageMessages));
        args.putInt("image_count", Math.max(0, getIntent().getIntExtra("image_count", 0)));
        Serializable session = getIntent().getSerializableExtra("session");
        if (null != session) {
            args.putSerializable("session", session);
        }
        args.putString("DATA_BING_ID", getIntent().getStringExtra("DATA_BING_ID"));
        ImageViewerFragment fragment = new ImageViewerFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
