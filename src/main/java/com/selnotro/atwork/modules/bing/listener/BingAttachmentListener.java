package com.selnotro.atwork.modules.bing.listener;

import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingAttachment;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingHyperlink;

/**
 * Taps on the links and attachments of a bing: a link opens, an image attachment is previewed,
 * any other attachment shows its file status.
 */
public interface BingAttachmentListener {

    void onHyperlinkClick(BingHyperlink hyperlink);

    void onImageAttachmentClick(BingAttachment attachment);

    void onFileAttachmentClick(BingAttachment attachment);
}
