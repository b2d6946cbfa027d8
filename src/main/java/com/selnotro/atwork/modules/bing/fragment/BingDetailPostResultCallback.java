/*
 * Binds a PostMessage to a dialog's positive action. When the PositiveListener fires,
 * BingDetailFragment.deleteReply receives that post together with the DialogCallbacks that
 * triggered it. The post is fixed at creation, so each dialog needs its own instance.
 */
package com.selnotro.atwork.modules.bing.fragment;

import com.selnotro.atwork.component.alertdialog.DialogCallbacks;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;

final class BingDetailPostResultCallback implements DialogCallbacks.PositiveListener {

    private final BingDetailFragment fragment;

    private final PostMessage postMessage;

    private BingDetailPostResultCallback(BingDetailFragment fragment, PostMessage postMessage) {
        this.fragment = fragment;
        this.postMessage = postMessage;
    }

    public static DialogCallbacks.PositiveListener create(BingDetailFragment fragment, PostMessage postMessage) {
        return new BingDetailPostResultCallback(fragment, postMessage);
    }

    @Override
    public void onAction(DialogCallbacks dialogCallbacks) {
        this.fragment.deleteReply(postMessage, dialogCallbacks);
    }
}
