/*
 * Passes the ChatMessage chosen through PopLinkTranslatingView's share-link action to
 * ChatDetailFragment.handleShareLink.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatMessage;
import com.selnotro.atwork.modules.chat.component.PopLinkTranslatingView;

final class LinkTranslatingListener implements PopLinkTranslatingView.OnShareLinkClickListener {

    private final ChatDetailFragment fragment;

    private LinkTranslatingListener(ChatDetailFragment fragment) {
        this.fragment = fragment;
    }

    public static PopLinkTranslatingView.OnShareLinkClickListener create(ChatDetailFragment fragment) {
        return new LinkTranslatingListener(fragment);
    }

    @Override
    public void onShareLinkClick(ChatMessage shareChatMessage) {
        // The message object is forwarded as received, with no copy or check.
        fragment.handleShareLink(shareChatMessage);
    }
}
