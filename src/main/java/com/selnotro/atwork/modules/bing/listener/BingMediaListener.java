package com.selnotro.atwork.modules.bing.listener;

import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage;

/**
 * Taps on the image and file replies of a bing.
 */
public interface BingMediaListener {

    void onImageClick(ImageChatMessage imageMessage);

    void onFileClick(FileChatMessage fileMessage);
}
