package com.selnotro.atwork.modules.bing.listener;

import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingAttachment;

/**
 * An attachment of a new bing whose upload failed is to be uploaded again.
 */
public interface BingAttachmentActionListener {

    void onAttachmentSend(BingAttachment attachment);
}
