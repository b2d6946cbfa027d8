/*
 * A SecureFileHelper path callback that holds a fragment, a chat message and a view from creation
 * time. When onResult delivers a path, it passes all three with that path to
 * ImageViewerFragment.onMoviePathReady.
 */
package com.selnotro.atwork.modules.image.actions;

import android.view.View;

import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatPostMessage;
import com.selnotro.atwork.infrastructure.utils.encryption.SecureFileHelper;

final class SwitchResultCallback implements SecureFileHelper.PathCallback {
    private final ImageViewerFragment fragment;
    private final ChatPostMessage chatPostMessage;
    private final View view;

    private SwitchResultCallback(ImageViewerFragment fragment, ChatPostMessage chatPostMessage, View view) {
        this.fragment = fragment;
        this.chatPostMessage = chatPostMessage;
        this.view = view;
    }

    /**
     * The constructor is private, so this is the only way to build one; the references are stored
     * without null checks.
     */
    public static SecureFileHelper.PathCallback create(ImageViewerFragment fragment, ChatPostMessage chatPostMessage, View view) {
        return new SwitchResultCallback(fragment, chatPostMessage, view);
    }

    @Override
    public void onResult(String path) {
        fragment.onMoviePathReady(chatPostMessage, view, path);
    }
}
