/*
 * Long-press callbacks for chat rows, with one method per kind of content: audio, bing, business
 * card, chat post, file, image, red envelope and voice messages, plus targets given as ChatTarget
 * or ShowListItem. onPostLongClick takes any PostMessage, and onPostDelete also takes a
 * PostMessage. The caller decides which method fires for a given row.
 */
package com.selnotro.atwork.modules.chat.listener;

import com.selnotro.atwork.infrastructure.model.target.ChatTarget;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.MultipartChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.BusinessCardChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.RedEnvelopeMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceMessage;

public interface ChatItemLongClickListener {
    /**
     * The parameter type is MultipartChatMessage rather than a separate audio class, so
     * implementations receive that general type.
     */
    void onAudioLongClick(MultipartChatMessage audioChatMessage);

    void onBingLongClick(BingMessage bingMessage);

    void onBusinessCardLongClick(BusinessCardChatMessage businessCardChatMessage);

    void onChatPostLongClick(ChatPostMessage chatPostMessage);

    void onChatTargetLongClick(ChatTarget chatTarget);

    void onFileLongClick(FileChatMessage fileChatMessage);

    void onImageLongClick(ImageChatMessage imageChatMessage);

    void onPostDelete(PostMessage postMessage);

    void onPostLongClick(PostMessage postMessage);

    void onRedEnvelopeLongClick(RedEnvelopeMessage redEnvelopeMessage);

    void onTargetLongClick(ShowListItem showListItem);

    void onVoiceLongClick(VoiceMessage voiceMessage);
}
