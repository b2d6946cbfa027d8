/*
 * Handler callback that binds a view and a content string, and hands every message, with both, to
 * the static ImageViewerFragment.onMovieReady. The boolean returned tells the Handler whether the
 * message was handled.
 */
package com.selnotro.atwork.modules.image.actions;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class MessageCallback implements Handler.Callback {

    private final View view;
    private final String content;

    private MessageCallback(View view, String content) {
        this.view = view;
        this.content=content;
    }

    public static Handler.Callback create(View view, String content) {
        return new MessageCallback(view, content);
    }

    @Override
    public boolean handleMessage(Message message) {
        return ImageViewerFragment.onMovieReady(this.view,this.content, message);
    }
}
