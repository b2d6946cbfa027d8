package com.selnotro.atwork.modules.chat.listener;

import com.selnotro.atwork.infrastructure.model.target.ChatTarget;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.MultipartChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.RedEnvelopeMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;

/**
 * Actions the chat screen performs to open, show or send message content. Most methods take the
 * specific message subtype they handle.
 */
public interface ChatMessageView {
    void hideAllPanels();

    /**
     * Two selection callbacks exist: one for a ChatTarget and one for a ShowListItem.
     */
    void onChatTargetSelected(ChatTarget chatTarget);

    void onTargetSelected(ShowListItem showListItem);

    void openRedEnvelope(RedEnvelopeMessage redEnvelopeMessage);

    void playAudioMessage(MultipartChatMessage audioChatMessage);

    /**
     * Accepts any PostMessage, unlike the show and open methods, which each take one subtype.
     */
    void sendPostMessage(PostMessage postMessage);

    void showBingMessage(BingMessage bingMessage);

    void showChatPostMessage(ChatPostMessage chatPostMessage);

    void showFileMessage(FileChatMessage fileChatMessage);

    void showImageMessage(ImageChatMessage imageChatMessage);

    void showTranslateResult(TextChatMessage textChatMessage, String result);

    void updateUserAvatar(String userId, String avatar);

    void updateUserName(String userId, String name);

    /**
     * A sender's avatar was tapped.
     */
    void onUserAvatarClick(String userId, String domainId);

    /**
     * A sender's avatar was long pressed (in discussions: mention the sender).
     */
    void onUserAvatarLongClick(String userId, String domainId);

    /**
     * A text message was tapped; viewId tells the row apart (double taps open the text).
     */
    void onTextMessageClick(TextChatMessage textChatMessage, String viewId);

    /**
     * Any other message was tapped (burn-after-reading, micro video, link, card, invite, notice).
     */
    void onPostMessageClick(PostMessage postMessage);
}
