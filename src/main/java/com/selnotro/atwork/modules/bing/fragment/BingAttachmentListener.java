/*
 * Bridges the attachment action callback to a NewBingFragment: each onAttachmentSend passes the
 * attachment unchanged to the fragment's resendAttachment, with no monitoring report.
 */
package com.selnotro.atwork.modules.bing.fragment;

import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingAttachment;
import com.selnotro.atwork.modules.bing.listener.BingAttachmentActionListener;

final class BingAttachmentListener implements BingAttachmentActionListener {
    private final NewBingFragment fragment;

    private BingAttachmentListener(final NewBingFragment fragment) {
        this.fragment = fragment;
    }

    public static BingAttachmentActionListener create(final NewBingFragment fragment) {
        return new BingAttachmentListener(fragment);
    }

    @Override
    public void onAttachmentSend(final BingAttachment attachment) {
        // The fragment is held strongly, so it stays reachable for as long as the owner keeps this
        // listener.
        this.fragment.resendAttachment(attachment);
    }
}
