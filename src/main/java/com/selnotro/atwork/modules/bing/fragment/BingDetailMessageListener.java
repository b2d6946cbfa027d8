/*
 * Forwards each PostMessage given to onMessagePosted to BingDetailFragment.sendReply of the
 * fragment passed to create. The listener holds no state besides that fragment reference.
 */
package com.selnotro.atwork.modules.bing.fragment;

import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.listener.ReSendListener;

final class BingDetailMessageListener implements ReSendListener {

    private final BingDetailFragment fragment;

    private BingDetailMessageListener(BingDetailFragment fragment) {
        this.fragment = fragment;
    }

    public static ReSendListener create(BingDetailFragment fragment) {
        return new BingDetailMessageListener(fragment);
    }

    @Override
    public void onMessagePosted(PostMessage postMessage) {
        this.fragment.sendReply(postMessage);
    }
}
